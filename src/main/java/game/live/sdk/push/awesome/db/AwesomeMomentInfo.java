/*
 * Plain mutable row of the moment table; AwesomeMomentDao sets id on insert and fills every field
 * in getAll.
 */
package game.live.sdk.push.awesome.db;

/**
 * One stored moment: a recorded round and, once its clip is cut, the clip's file.
 */
public class AwesomeMomentInfo {
    public long id;
    public String roundId;
    public String dirPath;
    // Empty until SessionStopTask has muxed the round's clip.
    public String filePath;
    public long startTime;
    public int type;
    public boolean autoTrigger;
    // The number of game events recorded in the round; sortMoments puts the highest first.
    public long sortKey;
}
