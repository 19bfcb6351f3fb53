/*
 * Loads the device list with one GraphQL query into the view model's devicesState, keeping
 * loadingState true while it runs. It sets LiveData values directly, so it must run on the main
 * thread, which the view model's main-dispatcher scope gives it.
 */
package app.polaris.main

import app.hosts.HostModel
import io.sentry.Sentry
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import app.logging.LogHelper
import retrofit2.HttpException

// Функция для асинхронного запроса устройств
suspend fun DevicesViewModel.fetchDevices(
  accessToken: String,
  scope: CoroutineScope
) {
  loadingState.value = true
  try {
    val query = """{getDevices{id,status,deviceName,platform,foreignSystemId,inSession}}"""
    val request = JsonObject(mapOf("query" to JsonPrimitive(query)))
    val response = apiService.postQuery("Bearer $accessToken", "application/json", request)
    val data = response.jsonObject["data"]
    // A reply without data or getDevices leaves devicesState as it was, so on a first load it
    // stays null and the view model does not open its socket.
    if (data != null) {
      val devices = data.jsonObject["getDevices"]
      if (devices != null) {
        val hostList: List<HostModel> = devices.jsonArray.map { HostModel(it) }
        devicesState.value = hostList
      }
    }

  } catch (e: Exception) {
    if (e is HttpException && e.code() == 401) {
      LogHelper.logError(
        scope::class.java.simpleName,
        "FetchHost from CDS failed : got 401 errorCode, so -> refreshing token",
        e
      )
      account.scheduleRefresh()
    } else {

      LogHelper.logError(
        scope::class.java.name,
        "FetchHost from CDS failed : got unexpected exception", e
      )
      Sentry.captureException(e)
    }
  } finally {
    loadingState.value = false
  }
}
