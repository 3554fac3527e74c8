package sdk;

/**
 * The parts a OneDrive client is built from.
 */
public interface ClientConfig {
}
