/*
 * Connection state carrying an error title and reason, with value equality over both fields, so
 * events with equal strings compare equal and hash alike.
 */
package app.connection

class ErrorEvent(
        val title: String,
        val reason: String
) : ConnectionState()  {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorEvent) return false

        if (title != other.title) return false
        if (reason != other.reason) return false

        return true
    }

    override fun hashCode(): Int{
        var result = title.hashCode()
        result = 31 * result + reason.hashCode()
        return result
    }

    override fun toString(): String {
        return "Error(title=$title, reason=$reason)"
    }
}
