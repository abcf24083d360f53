/*
 * Links a press-and-hold control and a separate record button to an AudioRecorder, an AudioPlayer
 * and a lazily made RecordingDialog, all using one output file. A long press starts recording once
 * the two permissions are held; release stops it and cancel discards it. Recorder callbacks drive
 * the progress, text and dialog. On finish they point the player at the file and show the length.
 * A tap toggles playback, and the record button deletes the file and resets the view.
 * getRecordResult reports the current take, and stopAll releases recorder and player.
 */
package cn.callalin.android.voyager.lib.framework.audio;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.webkit.URLUtil;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.permission.callback.PermissionCallback;
import cn.callalin.android.core.permission.model.PermissionsResult;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.ToastUtils;
import cn.callalin.android.voyager.lib.framework.audio.player.AudioPlayer;
import cn.callalin.android.voyager.lib.framework.audio.player.PlayerCallback;
import cn.callalin.android.voyager.lib.framework.audio.record.AudioFileFactory;
import cn.callalin.android.voyager.lib.framework.audio.record.AudioRecordResult;
import cn.callalin.android.voyager.lib.framework.audio.record.AudioRecorder;
import cn.callalin.android.voyager.lib.framework.audio.record.RecorderCallback;
import cn.callalin.android.voyager.lib.framework.audio.view.SectorProgressView;
import cn.callalin.android.voyager.lib.framework.audio.view.TextActionMixView;

import java.io.File;

public class AudioRecordController {
    private final TextActionMixView actionView;
    private final View recordButton;

    private AudioRecorder recorder;
    private RecordingDialog recordingDialog;
    private AudioRecordResult recordResult;
    private AudioPlayer player;
    /**
     * The one file written by every take and read by the player; cancelRecord deletes it and the
     * next take writes it again.
     */
    private File audioFile;
    /**
     * Length in milliseconds, shown as whole seconds. It is reset to 0 when a take starts or the
     * view is reset; getRecordResult needs it above 0 to accept a local file.
     */
    private long duration;
    /**
     * Counts taps made while nothing is recorded; only the first three show the long-press hint.
     */
    private int tipCount;

    private RecordActionListener listener;

    public AudioRecordController(TextActionMixView actionView, View recordButton) {
        this.actionView = actionView;
        this.recordButton = recordButton;
        this.tipCount = 0;

        // The file must exist before createRecorder and initPlayer read it, and initPlayer must
        // run before setupRecordButton, because that method calls playAudio on the player.
        AudioFileFactory fileFactory = new AudioFileFactory();
        audioFile = fileFactory.createOutputFile();

        createRecorder();
        initPlayer();
        setupRecordButton(false);
        bindActionView();
    }

    private void createRecorder() {
        recorder = new AudioRecorder(audioFile, new RecorderCallback() {

            @Override
            public void onStart(MediaRecorder mediaRecorder) {
                actionView.setProgressVisible(true);
                actionView.setProgress(0);
                actionView.setText("");
                showRecordingDialog();
                setDialogWaveActive(true);
                setDialogMessage("手指上滑，取消添加");
                // Result and duration are cleared so getRecordResult cannot return the previous
                // take while a new one records.
                recordResult = null;
                duration = 0;
                // Hidden during a take; showDuration shows it again when the take finishes.
                recordButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFinish(AudioRecordResult result) {
                dismissRecordingDialog();
                // The player is pointed at the new take before the result is stored, so a tap
                // right after finishing plays it.
                playAudio(audioFile.getAbsolutePath());
                recordResult = result;
                showDuration(result.duration);
                onRecordFinished();
            }

            @Override
            public void onError(String error) {
                dismissRecordingDialog();
                ToastUtils.showToast(error);
                recordResult = null;
                // A reset animates the progress away and points the player back at the file path.
                setupRecordButton(true);
            }

            @Override
            public void onProgress(MediaRecorder mediaRecorder, long max, long seconds) {
                // Both values are in milliseconds: 15000 of a 60000 max gives progress 25 and text
                // "15s".
                actionView.setProgress((int) (100 * seconds / max));
                actionView.setText((seconds / 1000) + "s");
            }

            @Override
            public void onDiscard() {
                dismissRecordingDialog();
                setupRecordButton(true);
                ToastUtils.showToast("取消录音");
            }
        });
    }

    public void playAudio(String path) {
        player.setPath(path);
    }

    /**
     * Integer division drops the fraction, so 12500 shows as "12s" with the progress ring full.
     */
    public void showDuration(long duration) {
        this.duration = duration;
        actionView.setProgressVisible(true);
        actionView.setProgress(100);
        actionView.setText((duration / 1000) + "s");
        recordButton.setVisibility(View.VISIBLE);
    }

    private void onRecordFinished() {
    }

    private void initPlayer() {
        player = new AudioPlayer(audioFile.getAbsolutePath(), new PlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer, long duration) {
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onStop() {
                // Stopping playback fills the ring again so it shows the whole take.
                actionView.setProgress(100);
            }

            @Override
            public void onProgress(MediaPlayer mediaPlayer, int duration, long seconds) {
                // The duration is 0 until it is known, and the guard skips updates until then;
                // 3000 of 12000 gives 25.
                if (duration > 0) {
                    actionView.setProgress((int) (100 * seconds / duration));
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(error);
            }
        });
    }

    private void bindActionView() {
        actionView.setCallback(new TextActionMixView.ActionCallback() {
            @Override
            public void onClick() {
                // Taps do nothing while a take is recording.
                if (!recorder.isRecording()) {
                    String playingPath = player.getPath();
                    // A missing file with the player still set to it means no take exists yet, so
                    // the tap shows a hint instead of playing.
                    if (!audioFile.exists() && audioFile.getAbsolutePath().equals(playingPath)) {
                        // tipCount keeps growing after three; only the toast stops.
                        if (tipCount < 3) {
                            ToastUtils.showToast("长按录音哦~");
                        }
                        tipCount++;
                    } else {
                        if (player.isPlaying()) {
                            if (listener != null) {
                                // The listener's start and stop events follow playback pausing and
                                // resuming, not recording.
                                listener.onRecordStop();
                            }
                            player.pause();
                        } else {
                            if (listener != null) {
                                listener.onRecordStart();
                            }
                            player.start();
                        }
                    }
                }
            }

            @Override
            public void onLongPress() {
                if (PermissionUtils.hasPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Playback is stopped before a new take starts writing to the same file.
                    player.stop();
                    recorder.start();
                } else {
                    // Granting the permission does not start recording; the user has to long-press
                    // again.
                    PermissionUtils.requestPermissions(
                            CallalinConfig.getCurrentActivity(),
                            new PermissionCallback() {
                                @Override
                                public void onPermissionsResult(PermissionsResult result) {
                                    if (!result.getGrantedAll()) {
                                        ToastUtils.showToast("录音需要录音和存储权限");
                                    }
                                }
                            },
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    );
                }
            }

            @Override
            public void onCancel() {
                recorder.cancel();
            }

            @Override
            public void onRelease() {
                recorder.stop();
            }

            @Override
            public void onOutside() {
                // Once the finger slides outside, releasing will cancel, so the wave stops and the
                // message changes.
                setDialogWaveActive(false);
                setDialogMessage("松开手指，取消添加");
            }

            @Override
            public void onInside() {
                setDialogWaveActive(true);
                setDialogMessage("手指上滑，取消添加");
            }
        });
    }

    /**
     * With reset set, the sector animation fades the text as progress falls (for example 40 gives
     * alpha 0.4, clamped to 0–1), and on dismissal it hides the progress and clears the text.
     * Without reset, both are hidden at once. In either case the length is zeroed, the button is
     * hidden, its click is set to delete the take, and the player is pointed at the file.
     */
    private void setupRecordButton(boolean reset) {
        duration = 0;
        actionView.setImageResource(R.drawable.vyg__point_icon_record_audio);
        if (reset) {
            actionView.setSectorCallback(new SectorProgressView.DismissCallback() {
                @Override
                public void onDismiss() {
                    actionView.setProgressVisible(false);
                    actionView.setText("");
                    actionView.setTextAlpha(1f);
                }

                @Override
                public void onProgress(int progress) {
                    float alpha = progress * 0.01f;
                    alpha = Math.max(0f, Math.min(1f, alpha));
                    actionView.setTextAlpha(alpha);
                }
            });
            actionView.startProgress();
        } else {
            actionView.setProgressVisible(false);
            actionView.setText("");
        }
        recordButton.setVisibility(View.INVISIBLE);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRecordClick();
                }
                cancelRecord();
            }
        });
        playAudio(audioFile.getAbsolutePath());
    }

    private void showRecordingDialog() {
        if (recordingDialog == null) {
            // The view's own context is used when it is an Activity; otherwise the current
            // activity from config. The dialog is created once and reused.
            Activity activity = actionView.getContext() instanceof Activity ? (Activity) actionView.getContext() : CallalinConfig.getCurrentActivity();
            recordingDialog = new RecordingDialog(activity);
        }
        recordingDialog.show();
    }

    private void setDialogWaveActive(boolean isActive) {
        if (recordingDialog != null) {
            recordingDialog.setWaveActive(isActive);
        }
    }

    private void dismissRecordingDialog() {
        if (recordingDialog != null) {
            recordingDialog.dismiss();
        }
    }

    private void setDialogMessage(String message) {
        if (recordingDialog != null) {
            recordingDialog.setMessage(message);
        }
    }

    /**
     * The player is released before the file is deleted; setupRecordButton then points it at the
     * same path again for the next take.
     */
    private void cancelRecord() {
        player.release();
        if (audioFile.exists()) {
            audioFile.delete();
        }
        recordResult = null;
        setupRecordButton(true);
    }

    /**
     * The stored result from onFinish comes first. Otherwise a result is built from the player's
     * path.
     */
    public AudioRecordResult getRecordResult() {
        if (recordResult != null) {
            return recordResult;
        }
        String path = player.getPath();
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        // A network URL is accepted even when duration is 0, giving a result with 0 length. A
        // local path needs both an existing file and a positive duration.
        if (URLUtil.isNetworkUrl(path) || (new File(path).exists() && (duration > 0))) {
            AudioRecordResult result = new AudioRecordResult();
            result.filePath = path;
            result.duration = duration;
            return result;
        }
        return null;
    }

    public void stopAll() {
        // Releases both recorder and player; the controller's recording and playback calls then
        // act on released objects.
        recorder.release();
        player.release();
    }

    public interface RecordActionListener {

        void onRecordClick();

        void onRecordStart();

        void onRecordStop();

    }

}
