package provider;

/**
 * Hands over a sign-in token of another platform (Play Games, Facebook, Google), or null.
 */
public interface TokenProvider {
    String get();
}
