package app.di.activity;

import android.app.Application;
import android.app.Service;

import ed.ComponentProvider;

/**
 * The component of a service: the application's component, looked up once the service is
 * created. It fails fast when the Application does not expose one.
 */
public class ServiceComponentManager implements ComponentProvider {
    private final Service service;

    public ServiceComponentManager(Service service) {
        this.service = service;
    }

    @Override
    public Object generatedComponent() {
        Application application = service.getApplication();
        if (!(application instanceof ComponentProvider)) {
            throw new IllegalStateException("Hilt service must be attached to an @HiltAndroidApp Application. Found: "
                    + (application == null ? null : application.getClass()));
        }
        return ((ComponentProvider) application).generatedComponent();
    }
}
