/*
 * Abstract base passing fixed zero and null arguments to its superclass constructor.
 */
package app.session

abstract class BaseSessionState protected constructor() :
    kotlin.jvm.internal.o_2(0, null, null, null, 0), pe.ReferenceFunction {
    companion object{
        const val DEFAULT_VALUE = 0
    }
}
