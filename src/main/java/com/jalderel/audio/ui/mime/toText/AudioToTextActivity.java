/*
 * Works in two stages when a file is picked. ffmpeg first rewrites the file into raw PCM in the
 * cache on an io thread. Then, back on the main thread, recognize hands that file to a new
 * SpeechRecognizer. Results land in the name view and errors in a toast. The field holds one
 * recogniser: each new recognition destroys the previous one, and onDestroy releases the last.
 */
package com.jalderel.audio.ui.mime.toText;

import android.content.Intent;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.ui.mime.ToolActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

/**
 * Turns a picked audio file into text with the platform's speech recogniser, fed with the file as
 * 16 kHz mono 16-bit PCM.
 */
public class AudioToTextActivity extends ToolActivity {
    private SpeechRecognizer recognizer;

    @Override
    public void initView() {
        super.initView();
        binding.tvPick.setVisibility(View.VISIBLE);
        binding.tvSave.setVisibility(View.GONE);
    }

    @Override
    protected void onPicked(String picked) {
        super.onPicked(picked);
        // One fixed cache file is reused, so each pick overwrites the last conversion; -y lets
        // ffmpeg replace it without asking.
        File pcm = new File(getCacheDir(), "speech.pcm");
        showLoadingDialog();
        // An ffmpeg exit code of 0 counts as success. The samples become 16000 Hz, one channel,
        // signed 16-bit little-endian, which is what the recogniser extras below declare.
        Observable.fromCallable(() -> ffmpeg(new String[]{"ffmpeg", "-y", "-i", picked, "-ar", "16000", "-ac", "1", "-f", "s16le", pcm.getPath()}) == 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(converted -> {
                    hideLoadingDialog();
                    if (converted) {
                        recognize(pcm);
                    } else {
                        ToastUtils.showShort("音频读取失败,请重试");
                    }
                });
    }

    private void recognize(File pcm) throws Exception {
        // The previous recogniser is destroyed before a new one is made, so a second pick does not
        // leave two running at once.
        if (recognizer != null) {
            recognizer.destroy();
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Only the top candidate is shown; a missing or empty list shows a no-text message
                // instead.
                binding.tvName.setText(texts == null || texts.isEmpty() ? "未识别到文字" : texts.get(0));
            }

            @Override
            public void onError(int error) {
                // The numeric error code is shown as is, so ERROR_NO_MATCH appears as 7.
                ToastUtils.showShort("识别失败(" + error + ")");
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        // The PCM file is passed as an open read-only descriptor. The channel count, encoding and
        // rate extras must describe the bytes ffmpeg wrote above.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, ParcelFileDescriptor.open(pcm, ParcelFileDescriptor.MODE_READ_ONLY))
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 16000);
        recognizer.startListening(intent);
    }

    @Override
    protected String[] command(String output) {
        // There is no ffmpeg command: this tool's result is the recognised text, and initView
        // hides the save button.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recognizer != null) {
            recognizer.destroy();
        }
    }
}
