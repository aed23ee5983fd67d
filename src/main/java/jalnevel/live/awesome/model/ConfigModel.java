/*
 * Plain holder of the two config values that ConfigLoader reads from the CGI answer.
 */
package jalnevel.live.awesome.model;

/**
 * The server's highlight config for this game and user.
 */
public final class ConfigModel {
    /**
     * False when the answer has no enable key.
     */
    public boolean enabled;
    // Free space the external storage must have for recording.
    public long minSpaceMb;

    @Override
    public String toString() {
        return "ConfigModel{enabled=" + enabled + ", minSpaceMb=" + minSpaceMb + "}";
    }
}
