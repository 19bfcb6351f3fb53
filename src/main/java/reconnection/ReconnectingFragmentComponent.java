package reconnection;

/**
 * What the reconnecting screen asks of its fragment component: it injects nothing, so only that
 * the component is one for it (app.computerlist.FragmentComponent is).
 */
public interface ReconnectingFragmentComponent {
}
