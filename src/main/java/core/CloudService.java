package core;

/**
 * What the platform services (Firebase, Firestore, the account providers, the ad manager) share:
 * the type under which the app holds them.
 */
public interface CloudService {
}
