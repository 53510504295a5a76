/*
 * Callbacks for audio playback start, stop and completion, each given the audio's Uri.
 */
package com.qm.marry.module.chat.util;

import android.net.Uri;

public interface IAudioPlayListener {
    void onStart(Uri audioPath);

    void onStop(Uri audioPath);

    void onComplete(Uri audioPath);
}
