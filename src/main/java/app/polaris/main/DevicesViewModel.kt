package app.polaris.main

import app.account.AccountManager
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rallaro.polaris.devices.host.CDSWebSocketClient
import config.AppConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import network.connectivity.ConnectivityListener
import network.connectivity.ConnectivityListener2
import app.hosts.DeviceService
import app.hosts.HostModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.logging.LogHelper
import java.net.URI
import java.time.Instant
import java.util.Base64

class DevicesViewModel(
  application: Application,
  val account: AccountManager,
  val apiService: DeviceService,
  val connectivityListener: ConnectivityListener,
  val config: AppConfig
) : AndroidViewModel(application), LifecycleEventObserver {

  /**
   * The Main dispatcher lets coroutines set LiveData values directly. SupervisorJob keeps one
   * failed child from cancelling the rest.
   */
  private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
  private val tokenState = MutableLiveData<HasToken>()
  val tokenView: LiveData<HasToken> = tokenState
  val devicesState = MutableLiveData<List<HostModel>>()
  val loadingState = MutableLiveData<Boolean>(false)

  private val accountSubscription: Disposable
  private val connectivitySubscription: Disposable
  var webSocketClient: CDSWebSocketClient? = null


  /**
   * A token is published at once if the account already has one with capabilities.
   */
  init {
    // Проверка наличия токена при инициализации
    account.accountInfo?.let {
      it.capabilities?.let { capabilities ->
        tokenState.value = HasToken(it, capabilities)
      }
    }
    // Подписка на изменения аккаунта
    accountSubscription = account.sessionStateView
      .observeOn(AndroidSchedulers.mainThread()).subscribe { checkTokenAndFetchDevices() }
    // Подписка на изменения сетевого статуса
    connectivitySubscription = (connectivityListener as ConnectivityListener2).observeInternet()
      .observeOn(AndroidSchedulers.mainThread()).subscribe { checkTokenAndFetchDevices() }
  }

  /**
   * This returns early when there is no token or no capabilities. Once a device list exists, later
   * account or connectivity changes refresh only tokenState, never the list.
   */
  private fun checkTokenAndFetchDevices() {
    val token = account.accountInfo ?: return
    val availableCapabilities = token.capabilities ?: return

    tokenState.value = HasToken(token, availableCapabilities)
    devicesState.value?.let {
      // the list stays; the live socket comes back with the network and takes a renewed token
      if ((connectivityListener as ConnectivityListener2).internetState.value == true) connectCdsSocket()
      return
    }

    // The socket connects only after the fetch returns. Socket events that arrive while the list
    // is still null are dropped.
    scope.launch {
      fetchDevices(accessToken = token.base64String, scope = this)
      // a refused token (401) would have the service close the socket with 4001 and sign out:
      // the socket waits for the list, which the refreshed token fetches again
      devicesState.value ?: return@launch
      connectCdsSocket()
    }
  }

  /** Loads the list for MainActivity, which has no coroutine of its own to run the fetch in. */
  fun fetchDevices(accessToken: String) {
    scope.launch { fetchDevices(accessToken = accessToken, scope = this) }
  }

  override fun onCleared() {
    scope.cancel()
    webSocketClient?.close()
    accountSubscription.dispose()
    connectivitySubscription.dispose()
    super.onCleared()
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}

  // Функция для подключения к CDS WebSocket с использованием токена
  fun connectCdsSocket() {
    // Any existing client is passed to e() before a new one replaces it.
    webSocketClient?.close()
    account.accountInfo?.let {
      // an expired token would have the service close with 4001 and sign out: the refresh's AuthEvent connects
      if (it.exp <= Instant.now().epochSecond) return
      val payload = JsonObject(
        mapOf(
          "host" to JsonPrimitive(config.cdsHost),
          "Authorization" to JsonPrimitive("Bearer ${it.base64String}")
        )
      )
      // The header parameter is Base64 of JSON such as {"host":"h","Authorization":"Bearer t"}.
      val encodedConnection = Base64.getEncoder().encodeToString(payload.toString().toByteArray())
      val url = URI.create("wss://${config.cdsHost}/graphql/realtime?header=$encodedConnection&payload=e30=")
      webSocketClient =
        CDSWebSocketClient(url, this)
      webSocketClient?.connect()
    }
  }


  fun handleEvent(webSocketEventType: String, webSocketData: JsonElement) {

    // Returns the id of the previous device, or an empty string
    fun handlePreviousDevice(data: JsonElement): String {
      // Извлекаем данные из deviceData
      val deviceId = data.jsonObject["id"]?.let { it.jsonPrimitive.content } ?: ""
      val status = data.jsonObject["status"]?.jsonPrimitive
      val deviceName = data.jsonObject["deviceName"]?.jsonPrimitive?.content
      val platform = data.jsonObject["platform"]?.jsonPrimitive
      val foreignSystemId = data.jsonObject["foreignSystemId"]?.jsonPrimitive?.content
      val inSession = data.jsonObject["inSession"]?.jsonPrimitive?.boolean
      return deviceId
    }

    when (webSocketEventType) {
      "updateDevice" -> {

        // Извлечение данных для обновления существующего устройства
        val deviceData = webSocketData.jsonObject["device"]
        val previousDeviceData = webSocketData.jsonObject["previousDevice"]

        // Both device and previousDevice must be present and non-null. The lookup uses the
        // previous id, so the matching entry is replaced even if the id changed.
        if (deviceData != null && deviceData !is JsonNull && previousDeviceData != null && previousDeviceData !is JsonNull) {
          val previousDeviceId = handlePreviousDevice(previousDeviceData)
          val hostUpdated = HostModel(deviceData)
          devicesState.value?.let {
            // A new list is built so observers receive a new instance rather than a mutated one.
            val currentDevices = ArrayList<HostModel>()
            currentDevices.addAll(it)
            val index = currentDevices.indexOfFirst { host -> host.hostId == previousDeviceId }
            // An update for an unknown id leaves the entries unchanged, but a copy is still
            // republished.
            if (index != -1) {
              currentDevices[index] = hostUpdated  // Заменяем обновленный элемент
            }
            devicesState.value = currentDevices
          }
        }
      }

      "addDevice" -> {
        // Извлечение данных об устройстве
        val deviceData = webSocketData.jsonObject["device"]

        if (deviceData != null && deviceData !is JsonNull) {
          val hostModel = HostModel(deviceData)
          // Добавляем новый объект HostModel в список
          devicesState.value?.let {
            val updatedList = ArrayList<HostModel>()
            updatedList.addAll(it)
            updatedList.add(hostModel)
            devicesState.value = updatedList
          }
        }
      }

      "deleteDevice" -> {
        // Извлечение данных для удаления
        val deviceDeleteData = webSocketData.jsonObject["previousDevice"]
        if (deviceDeleteData != null && deviceDeleteData !is JsonNull) {
          val deviceId = handlePreviousDevice(deviceDeleteData)
          devicesState.value?.let { hosts ->
            val filteredList = hosts.filter { host -> host.hostId != deviceId }
            devicesState.value = filteredList
          }
        }
      }

      else -> LogHelper.debug(DevicesViewModel::class.java.simpleName, "CDSWebSocketClient parseAnswer -> Unknown eventType :$webSocketEventType")

    }
  }
}
