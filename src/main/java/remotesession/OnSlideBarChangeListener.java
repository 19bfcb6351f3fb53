package remotesession;

import com.rallaro.polaris.remotecontrol.ui.SlideBar;

/** Told when the user moves a SlideBar's thumb to a new value. */
public interface OnSlideBarChangeListener {
    void onProgressChanged(SlideBar slideBar, int progress);
}
