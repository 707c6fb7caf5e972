package cloud;

/**
 * What the game hands a service to hear about its setup.
 */
public interface CloudSetupListener {
}
