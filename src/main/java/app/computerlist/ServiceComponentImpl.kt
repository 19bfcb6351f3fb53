package app.computerlist

import app.session3.ServiceComponent

/**
 * The app's service component: services are injected straight from the application component,
 * which is one (ServiceComponentManager hands out the Application's component).
 */
abstract class ServiceComponentImpl : ServiceComponent
