package app.connection;

public final class SwitchRunnable implements io.reactivex.rxjava3.functions.Action {
    public final int kind;
    public final SessionViewModel viewModel;

    public SwitchRunnable(SessionViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        // Only kind 0 does anything, posting null to customerNameLive; every other kind is a
        // no-op.
        switch (kind) {
            case 0:
                viewModel.getCustomerNameLive().postValue(null);
                return;
            default:
                return;
        }
    }
}
