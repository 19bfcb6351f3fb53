package app.session3

/**
 * The component a Hilt service is injected from (what its ServiceComponentManager hands out).
 */
interface ServiceComponent
