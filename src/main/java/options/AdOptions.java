package options;

/**
 * The game's ad options, handed to AdManager.init.
 */
public class AdOptions {
}
