package app.sytevio

/**
 * An error result of a SyteVio (XML-RPC) call: written as `<ecresult>` with its code and message.
 */
class RpcError(@JvmField val code: Int, @JvmField val message: String)
