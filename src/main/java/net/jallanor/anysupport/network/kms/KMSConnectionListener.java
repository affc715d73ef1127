package net.jallanor.anysupport.network.kms;

public interface KMSConnectionListener {

    public void onKmsConnectResult(int result);  // KMS 접속결과 알림자

    public void onSessionDeleted(); //원격지원방이 종료되였다.

    public void onSessionInvited(); // 원격지원요청을 받았다.

    public void onDummyConnection(int type);

    public void onSessionInvited(int type); // 원격지원요청을 받았다.

    public void onSessionDisconnected(); //KMS와 연결이 끊어짐 알림
}
