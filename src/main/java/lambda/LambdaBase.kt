package lambda

import kotlin.jvm.internal.Lambda
import pe.Initializer

/**
 * Common base for lambdas that take no arguments.
 */
abstract class LambdaBase protected constructor(): Lambda<Unit>(0), Initializer<Unit>
