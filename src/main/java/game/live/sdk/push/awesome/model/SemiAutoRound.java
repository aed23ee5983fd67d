/*
 * Immutable holder for one semi-auto test command: every field is final and set once by the
 * constructor. roundStatus and score have the same int types that
 * ScoreUploader.changeScoreAndStatus takes.
 */
package game.live.sdk.push.awesome.model;

/**
 * One command of semiAutoTest.json.
 */
public final class SemiAutoRound {
    public final String cmd;
    public final String roundId;
    public final int duration;
    public final int roundStatus;
    public final int score;
    public final int nextGapTime;

    public SemiAutoRound(String cmd, String roundId, int duration, int roundStatus, int score, int nextGapTime) {
        this.cmd = cmd;
        this.roundId = roundId;
        this.duration = duration;
        this.roundStatus = roundStatus;
        this.score = score;
        this.nextGapTime = nextGapTime;
    }
}
