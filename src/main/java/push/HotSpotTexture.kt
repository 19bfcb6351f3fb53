package push

/**
 * The dependency component of the push messaging service; its Hilt base casts the generated
 * component to this type before it sets the service's fields.
 */
interface HotSpotTexture
