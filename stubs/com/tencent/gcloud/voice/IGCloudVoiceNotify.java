// Stand-in for the voice SDK: engine event callbacks.
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {
    void OnJoinRoom(int code, String roomName, int memberID);

    void OnQuitRoom(int code, String roomName);

    void OnStatusUpdate(int status, String roomName, int memberID);

    void OnMemberVoice(int[] members, int count);

    void OnUploadFile(int code, String filePath, String fileID);

    void OnDownloadFile(int code, String filePath, String fileID);

    void OnApplyMessageKey(int code);

    void OnSpeechToText(int code, String fileID, String result);

    void OnRecording(char[] pAudioData, int nDataLength);

    void OnPlayRecordedFile(int code, String filePath);

    void OnStreamSpeechToText(int code, int serial, String result);

    void OnRoleChanged(int status, String playURL, int role, int memberID);
}
