package app.connection;

public final class SwitchRunnable implements kd.a_2 {
    public final int kind;
    public final SessionViewModel viewModel;

    public SwitchRunnable(SessionViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        // Only kind 0 does anything, passing null to customerNameSource.k; every other kind is a
        // no-op.
        switch (kind) {
            case 0:
                viewModel.customerNameSource.k(null);
                return;
            default:
                return;
        }
    }
}
