/*
 * Records short gameplay clips, called awesome moments, for one game round at a time.
 * startRecording creates a TextureRender in loop-recording mode and an AudioCapture, stores the
 * round id and start time in the AwesomeSession, and sets the shared LiveStateHolder state to
 * RECORDING. While recording, recordGameEvent adds timestamped event JSON for the current round to
 * the session's per-round maps. stopRecording captures the moment and hands it to a
 * SessionStopTask, while interruptRecording abandons the round with a reason; the normal path of
 * each calls stopRecorder, whose stop callback releases the encoder and audio 10 ms later on the
 * main thread and returns the state to IDLE. The static recorder, audioCapture and the two
 * timestamps are shared by every call and reject starts, stops and interrupts that come too close
 * together.
 */
package wx.live.push;

import host.game.sdk.base.platform.ActivityProvider;
import common.game.sdk.core.manager.GameSdkManager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.audio.AudioCapture;
import com.tencent.wx.gamelive.codec.EncodeMediaInfo;
import com.tencent.wx.gamelive.render.TextureRender;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import jalnevel.live.awesome.AwesomeSession;
import jalnevel.live.awesome.GameUtils;
import jalnevel.live.awesome.SessionEventTask;
import jalnevel.live.awesome.SessionStartTask;
import jalnevel.live.awesome.SessionStopTask;
import game.live.sdk.push.awesome.db.AwesomeMomentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AwesomeRecorder {
   /**
    * The active video encoder. startRecording sets it and stopRecording reads it; stopRecorder
    * sets it to null at once, before the asynchronous release finishes.
    */
   public static TextureRender recorder;
   /**
    * Audio capture paired with recorder. It is stopped and set to null in onRecorderStopped, not
    * in stopRecorder.
    */
   public static AudioCapture audioCapture;
   /**
    * Wall-clock millis of the last successful start. startRecording refuses a new start within
    * 1000 ms of it, stopRecording turns a stop within 200 ms into an interrupt, and
    * interruptRecording defers itself within 300 ms.
    */
   public static long lastStartTime;
   /**
    * Millis of the last completed interrupt; startRecording refuses a start within 400 ms of it.
    */
   public static long lastInterruptTime;
   public static boolean pending;
   /**
    * The instance whose monitor serializes calls to the synchronized stopRecorder.
    */
   public static final AwesomeRecorder INSTANCE = new AwesomeRecorder();

   /**
    * Acts only while the state is RECORDING, an activity exists and the session has a non-empty
    * roundId; otherwise it logs or returns. It builds a full event record, stored as a string in
    * momentEvents, and a short {event_uuid, relative_time} entry, added to eventArrays, both keyed
    * by roundId. Example: roundId "r1", id 7, an event at 1,000,500 with roundStartTime 1,000,000
    * gives uuid "r1-7-1000500" and relative time 500.
    */
   public static final void recordGameEvent(int id, final String content) {
      LiveStateHolder.LiveState liveState = LiveStateHolder.getInstance().state;
      if (liveState == LiveStateHolder.LiveState.LIVE_STATE_RECORDING) {
         if (ActivityProvider.getActivity() != null) {
            AwesomeSession session = AwesomeSession.getInstance(ActivityProvider.getActivity());
            if (TextUtils.isEmpty(session.roundId)) {
               return;
            }

            long timestampNow = System.currentTimeMillis();
            // Missing per-round containers are created here and stored back at the end, so the
            // first event of a round creates both map entries.
            JSONArray eventArray = session.eventArrays.get(session.roundId);
            if (eventArray == null) {
               eventArray = new JSONArray();
            }

            List<String> momentEvents = session.momentEvents.get(session.roundId);
            if (momentEvents == null) {
               momentEvents = new ArrayList<>();
            }

            // The uuid joins round id, event id and the current millis, so two events with the
            // same id in the same millisecond get the same uuid.
            String eventUUID = session.roundId + "-" + id + "-" + timestampNow;
            long relativeTime = timestampNow - session.roundStartTime;
            JSONObject event = new JSONObject();

            // If a put throws, the remaining puts are skipped and the short entry may not be
            // added, but the event string is still appended below.
            try {
               event.put("game_uid", GameSdkManager.getInstance().account.userId);
               event.put("event_time", relativeTime);
               event.put("event_uuid", eventUUID);
               event.put("event_detail", content);
               event.put("game_id", session.roundId);
               event.put("event_id", id);
               JSONObject result = new JSONObject();
               result.put("event_uuid", eventUUID);
               result.put("relative_time", relativeTime);
               eventArray.put(result);
            } catch (JSONException e) {
               e.printStackTrace();
            }

            // the first entry of a round carries the round header
            if (momentEvents.isEmpty()) {
               JSONObject roundInfo = new JSONObject();

               try {
                  roundInfo.put("game_version", GameSdkManager.getInstance().gameVersion);
                  roundInfo.put("sdk_version", "1.3.4.f1.202401161044");
                  roundInfo.put("round_start_time", session.roundStartTime);
               } catch (JSONException e) {
                  e.printStackTrace();
               }

               momentEvents.add(roundInfo.toString());
            }

            momentEvents.add(event.toString());
            // The put matters when the lists were just created above; for existing lists it stores
            // the same reference again.
            session.momentEvents.put(session.roundId, momentEvents);
            session.eventArrays.put(session.roundId, eventArray);
         } else {
            Log.e("ZenvoTra.JalneVelAwesome", "recordAwesomeGameEvent but mContext = null ");
         }
      } else {
         Log.e("ZenvoTra.JalneVelAwesome", "recordAwesomeGameEvent but state =  " + liveState);
      }
   }

   /**
    * Preconditions are checked in this order: SDK support, an activity, a non-empty roundId, and a
    * state that is not LIVING, STOPPING or RECORDING. Most failures are reported through
    * reportCgiData with their own code. An already RECORDING state is only reported, not logged,
    * and an unsupported SDK is only logged.
    */
   public static final void startRecording(final String roundId, final boolean auto_trigger) {
      if (!GameSdkManager.getInstance().isSupported()) {
         Log.e("ZenvoTra.JalneVelAwesome", "startRecording not support AwesomeVideo now ");
         return;
      }
      Activity activity = ActivityProvider.getActivity();
      if (activity == null) {
         Log.e("ZenvoTra.JalneVelAwesome", "startRecording can not get mContext ");
         GameUtils.reportCgiData(1, 1001, "can not get mContext", roundId, "");
      } else {
         boolean canStart = false;
         boolean roundIdEmpty = roundId == null || roundId.length() == 0;

         if (roundIdEmpty) {
            Log.e("ZenvoTra.JalneVelAwesome", "startRecording record roundId is null");
            GameUtils.reportCgiData(1, 1002, "roundId is null", roundId, "");
         } else if (LiveStateHolder.getInstance().state == LiveStateHolder.LiveState.LIVE_STATE_LIVING) {
            Log.e("ZenvoTra.JalneVelAwesome", "startRecording failed current state is LIVE_STATE_LIVING");
            GameUtils.reportCgiData(1, 1005, "LIVE_STATE_LIVING", roundId, "");
         } else if (LiveStateHolder.getInstance().state == LiveStateHolder.LiveState.LIVE_STATE_STOPPING) {
            Log.e("ZenvoTra.JalneVelAwesome", "startRecording failed current state is LIVE_STATE_STOPPING");
            GameUtils.reportCgiData(1, 1003, "LIVE_STATE_STOPPING", roundId, "");
         } else if (LiveStateHolder.getInstance().state == LiveStateHolder.LiveState.LIVE_STATE_RECORDING) {
            GameUtils.reportCgiData(1, 1004, "LIVE_STATE_RECORDING", roundId, "");
         } else {
            // Throttle example: with lastStartTime 10,000, a start at 10,800 is refused (800 <
            // 1000); with lastInterruptTime 10,700, a start at 11,000 is refused (300 < 400).
            // These refusals only log a warning and report nothing.
            long timestampNow = System.currentTimeMillis();
            if (timestampNow - lastStartTime < 1000L) {
               Log.w("ZenvoTra.JalneVelAwesome", "can not start record because last record time is too close in 1s");
            } else if (timestampNow - lastInterruptTime < 400L) {
               Log.w("ZenvoTra.JalneVelAwesome", "can not start record because interrupt is too close in 400Ms");
            } else {
               canStart = true;
            }
         }

         if (canStart) {
            // Clips go under <external files dir>/awesomeMoment/<roundId>. The encoder and the
            // audio capture get the parent dir, and loop recording gets the round dir.
            File fileDir = activity.getExternalFilesDir(null);
            if (fileDir == null) {
               Log.e("ZenvoTra.JalneVelAwesome", "startRecording failed: mContext.getExternalFilesDir(null): null");
               GameUtils.reportCgiData(1, 1005, " mContext.getExternalFilesDir(null): null", roundId, "");
            } else {
               String parentDir = fileDir.getAbsolutePath();
               String momentDir = parentDir + "/awesomeMoment/" + roundId;
               File momentFile = new File(momentDir);
               if (!momentFile.exists()) {
                  momentFile.mkdirs();
                  Log.i("ZenvoTra.JalneVelAwesome", "startRecording parentDir:" + momentDir);
               }

               int recordWidth = GameSdkManager.getInstance().recordConfig.width;
               int recordHeight = GameSdkManager.getInstance().recordConfig.height;
               int recordBitrate = GameSdkManager.getInstance().recordConfig.bitRate;
               int recordFps = GameSdkManager.getInstance().recordConfig.frameRate;
               // For the app id equal to this constant, hardware encoding is forced off; every
               // other app uses the configured flag.
               boolean recordUseHardware = !Intrinsics.areEqual(GameSdkManager.getInstance().getGameAppId(), "wx921d2f69dc0ae71a") ? GameSdkManager.getInstance().recordConfig.useHardware : false;
               int sampleRate = GameSdkManager.getInstance().recordConfig.sampleRate;

               TextureRender newRecorder = new TextureRender();
               recorder = newRecorder;
               newRecorder.start(recordWidth, recordHeight, recordBitrate, recordFps, 0, recordUseHardware, false, parentDir);

               TextureRender currentRecorder = recorder;
               if (currentRecorder != null) {
                  // Loop recording is turned on after start, and stopRecorder turns it off again
                  // before calling stop.
                  currentRecorder.enableLoopRecording(true, 0, momentDir);
               }

               AudioCapture capture = new AudioCapture();
               audioCapture = capture;
               capture.setGameMixFactor(0.25F);
               capture.setSampleRate(sampleRate);
               capture.startCapture(parentDir, null);
               // recordGameEvent reads the roundId and roundStartTime set here; roundStartTime is
               // the zero point for relative event times.
               AwesomeSession session = AwesomeSession.getInstance(activity);
               session.roundId = roundId;
               long roundStartTime = System.currentTimeMillis();
               session.roundStartTime = roundStartTime;
               AwesomeMomentInfo info = new AwesomeMomentInfo();
               info.roundId = session.roundId;
               info.dirPath = momentDir;
               info.startTime = roundStartTime;
               info.type = 1;
               info.autoTrigger = auto_trigger;
               // The start record is built from info and queued on the session's executor.
               session.executor.execute(new SessionStartTask(session, info, roundId));
               // The handler is created lazily on the session context's main looper, so the
               // timeout task runs on the main thread.
               if (session.handler == null) {
                  session.handler = new Handler(session.context.getMainLooper());
               }

               // the round times out after 10 minutes
               session.handler.postDelayed(session.timeoutTask, 600000L);
               session.update();
               // The state becomes RECORDING and lastStartTime is stamped only after every step
               // above has run, so a failed precondition leaves both unchanged.
               LiveStateHolder.getInstance().state = LiveStateHolder.LiveState.LIVE_STATE_RECORDING;
               lastStartTime = System.currentTimeMillis();
            }
         }
      }
   }

   /**
    * Only a RECORDING state goes on. An empty roundId, or a stop within 200 ms of the start,
    * becomes an interruptRecording call instead. interruptRecording itself defers within 300 ms,
    * so a stop 150 ms after the start ends as an interrupt retried 300 ms later.
    */
   public static final void stopRecording(String roundId) {
      if (!GameSdkManager.getInstance().isSupported()) {
         Log.e("ZenvoTra.JalneVelAwesome", "stopRecording not support AwesomeVideo now ");
         return;
      }
      Activity activity = ActivityProvider.getActivity();
      if (activity == null) {
         Log.e("ZenvoTra.JalneVelAwesome", "stopRecording can not get mContext ");
         GameUtils.reportCgiData(1, 1001, "can not get mContext", roundId, "");
      } else if (LiveStateHolder.getInstance().state != LiveStateHolder.LiveState.LIVE_STATE_RECORDING) {
         Log.e("ZenvoTra.JalneVelAwesome", "stopRecording failed: invalid state. mState: " + LiveStateHolder.getInstance().state);
      } else {
         boolean roundIdEmpty = roundId == null || roundId.length() == 0;

         if (roundIdEmpty) {
            interruptRecording("stopRecording roundId is null");
            return;
         }
         if (System.currentTimeMillis() - lastStartTime < 200L) {
            interruptRecording("stopRecording too close in 200Ms");
            return;
         }

         final TextureRender currentRecorder = recorder;
         // With no recorder the state goes straight to IDLE, and the session's round id and
         // timeout are left as they are.
         if (currentRecorder == null) {
            LiveStateHolder.getInstance().state = LiveStateHolder.LiveState.LIVE_STATE_IDLE;
            return;
         }

         // STOPPING makes startRecording reject new starts. The state only returns to IDLE in
         // onRecorderStopped.
         LiveStateHolder.getInstance().state = LiveStateHolder.LiveState.LIVE_STATE_STOPPING;
         long timeNow = System.currentTimeMillis();
         // The moment is captured synchronously on the calling thread, and the time it takes is
         // logged.
         final EncodeMediaInfo encodeMediaInfo = currentRecorder.triggeringAwesomeMoment();
         long timeAfter = System.currentTimeMillis();
         Log.i("ZenvoTra.JalneVelAwesome", "triggeringAwesomeMoment cost Time = %d", timeAfter - timeNow);
         AwesomeSession session = AwesomeSession.getInstance(activity);
         // Clearing roundId makes later recordGameEvent calls return early, and removing
         // timeoutTask cancels the 10 minute timeout that startRecording posted.
         session.roundId = "";
         Handler handler = session.handler;
         if (handler != null) {
            handler.removeCallbacks(session.timeoutTask);
         }

         // The stop task gets the roundId argument, because the session's copy was just cleared.
         session.executor.execute(new SessionStopTask(session, encodeMediaInfo, roundId));
         INSTANCE.stopRecorder(activity);
      }
   }

   /**
    * Turns loop recording off and asks the recorder to stop; its stop callback schedules
    * onRecorderStopped. The field is set to null at once, so the callback relies on its captured
    * reference. The state is not changed here.
    */
   public final synchronized void stopRecorder(final Context context) {
      final TextureRender currentRecorder = recorder;
      if (currentRecorder != null) {
         currentRecorder.enableLoopRecording(false, 0, null);
         currentRecorder.stop(() -> scheduleRecorderStop(context, currentRecorder));
      }

      recorder = null;
   }

   /**
    * Target of the delayed retry. It runs every check of interruptRecording again, so if the state
    * left RECORDING during the delay, the interrupt is dropped.
    */
   public static final void interruptRecordingDelayed(String reason) {
      interruptRecording(reason);
   }

   /**
    * Abandons the current round. It needs RECORDING, and within 300 ms of the last start it posts
    * itself again instead. Otherwise it sets STOPPING; if the session still has a round, it queues
    * a SessionEventTask with the reason, clears the round id, cancels the timeout and updates the
    * session. Then it stops the recorder and stamps lastInterruptTime.
    */
   public static final void interruptRecording(final String reason) {
      Context context = ActivityProvider.getActivity();
      if (context == null) {
         Log.e("ZenvoTra.JalneVelAwesome", "onAwesomeRecordingInterrupt context ==null reason %s", reason);
      } else {
         LiveStateHolder.LiveState state = LiveStateHolder.getInstance().state;
         Log.i("ZenvoTra.JalneVelAwesome", "onAwesomeRecordingInterrupt reason %s", reason);
         if (state != LiveStateHolder.LiveState.LIVE_STATE_RECORDING) {
            Log.e("ZenvoTra.JalneVelAwesome", "onAwesomeRecordingInterrupt failed: invalid state. mState: " + state);
         } else if (System.currentTimeMillis() - lastStartTime < 300L) {
            Log.e("ZenvoTra.JalneVelAwesome", "onAwesomeRecordingInterrupt failed because fun call too close interrupt will execute delay 300 ms");
            // Each deferral uses a new Handler, and nothing here removes the posted retry.
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
               public final void run() {
                  AwesomeRecorder.interruptRecordingDelayed(reason);
               }
            }, 300L);
         } else {
            LiveStateHolder.getInstance().state = LiveStateHolder.LiveState.LIVE_STATE_STOPPING;
            AwesomeSession session = AwesomeSession.getInstance(context);
            // The session steps are skipped when roundId is already empty, but the recorder is
            // still stopped below.
            if (!TextUtils.isEmpty(session.roundId)) {
               session.executor.execute(new SessionEventTask(session, reason));
               session.roundId = "";
               Handler handler = session.handler;
               if (handler != null) {
                  handler.removeCallbacks(session.timeoutTask);
               }

               session.update();
            }

            INSTANCE.stopRecorder(context);
            // This stamp blocks startRecording for the next 400 ms.
            lastInterruptTime = System.currentTimeMillis();
         }
      }
   }

   /**
    * Posts onRecorderStopped to the main looper 10 ms later, so the release runs on the main
    * thread after stop's callback has returned.
    */
   public static final void scheduleRecorderStop(Context context, final TextureRender stoppedRecorder) {
      Handler handler = new Handler(context.getMainLooper());
      handler.postDelayed(new Runnable() {
         public final void run() {
            AwesomeRecorder.onRecorderStopped(stoppedRecorder);
         }
      }, 10L);
   }

   /**
    * Releases the stopped encoder, stops the audio capture and sets IDLE. This is where both a
    * normal stop and an interrupt reach IDLE.
    */
   public static final void onRecorderStopped(TextureRender stoppedRecorder) {
      Log.d("ZenvoTra.JalneVelAwesome", "TextureRender.StopListener callback");
      stoppedRecorder.release();
      AudioCapture capture = audioCapture;
      if (capture != null) {
         capture.disableVoiceAudio();
         capture.stopCapture();
      }

      audioCapture = null;
      LiveStateHolder.getInstance().state = LiveStateHolder.LiveState.LIVE_STATE_IDLE;
   }

   /**
    * Returns a new list sorted by sortKey in descending order, because compareValues gets second
    * before first; keys 3, 9, 5 come out as 9, 5, 3. compareValues ranks null lowest, so any null
    * keys end up last.
    */
   public static final List<AwesomeMomentInfo> sortMoments(List<? extends AwesomeMomentInfo> moments) {
      return CollectionsKt.sortedWith(moments, new Comparator<AwesomeMomentInfo>() {
         @Override
         public final int compare(AwesomeMomentInfo first, AwesomeMomentInfo second) {
            return ComparisonsKt.compareValues(second.sortKey, first.sortKey);
         }
      });
   }
}
