package client;

/* what a game's room asks of the launcher window */
public interface LoginCallBack {
    public void enableConnectBtn();

    public void showWindow();

    public void reLoadGameSetting();
}
