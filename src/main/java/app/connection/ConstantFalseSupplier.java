/*
 * Stateless callback whose invoke always returns Boolean.FALSE, shared through INSTANCE.
 */
package app.connection;

public final class ConstantFalseSupplier implements pe.a_2 {
    public static final ConstantFalseSupplier INSTANCE = new ConstantFalseSupplier();

    @Override
    public final Object invoke() {
        return Boolean.FALSE;
    }
}
