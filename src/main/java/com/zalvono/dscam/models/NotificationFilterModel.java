/*
 * Holds one process-wide notification filter, made of an unread setting and a keyword, in two
 * slots. The committed slot is what isFiltering reads, and the configure slot is a draft edited
 * during a configuration session. startConfigure points the getters and setters at the draft.
 * commitConfigure copies the draft into the committed slot, and clearConfigure copies the
 * committed values back into the draft; both then return to the committed state.
 */
package com.zalvono.dscam.models;

public class NotificationFilterModel extends BasicModel {

    private static NotificationFilterModel instance;
    private static final int DATA_COMMITTED = 0;
    private static final int DATA_CONFIGURE = 1;
    public static int FILTER_UNREAD_ANY = 0;
    public static int FILTER_UNREAD_YES = 1;
    public static int FILTER_UNREAD_NO = 2;

    /**
     * Index DATA_COMMITTED holds the applied value and index DATA_CONFIGURE the draft; mKeywordArr
     * uses the same layout.
     */
    private final int[] mFilterUnreadArr = new int[2];
    private final String[] mKeywordArr = new String[2];
    /**
     * Selects which slot the getters read; the setters and resetConfigure change anything only
     * while this is DATA_CONFIGURE.
     */
    private int mDataState = DATA_COMMITTED;

    /**
     * Lazily creates the single shared instance, checking again under the class lock so two
     * threads cannot both construct it.
     */
    public static NotificationFilterModel getInstance() {
        if (instance == null) {
            synchronized (NotificationFilterModel.class) {
                if (instance == null) {
                    instance = new NotificationFilterModel();
                }
            }
        }
        return instance;
    }


    private NotificationFilterModel() {
        resetDataInState(DATA_COMMITTED);
        resetDataInState(DATA_CONFIGURE);
    }

    public boolean isFiltering(){
        // Reads only the committed slot, so draft edits do not turn filtering on until
        // commitConfigure runs.
        return (mFilterUnreadArr[DATA_COMMITTED] != FILTER_UNREAD_ANY) || !mKeywordArr[DATA_COMMITTED].equals("");
    }

    public void startConfigure() {
        mDataState = DATA_CONFIGURE;
    }

    public void commitConfigure() {
        mFilterUnreadArr[DATA_COMMITTED] = mFilterUnreadArr[DATA_CONFIGURE];
        mKeywordArr[DATA_COMMITTED] = mKeywordArr[DATA_CONFIGURE];
        mDataState = DATA_COMMITTED;
    }

    public void clearConfigure()
    {
        // Discards the draft by copying the committed values over it, so the next startConfigure
        // begins from the last committed filter.
        mFilterUnreadArr[DATA_CONFIGURE] = mFilterUnreadArr[DATA_COMMITTED];
        mKeywordArr[DATA_CONFIGURE] = mKeywordArr[DATA_COMMITTED];
        mDataState = DATA_COMMITTED;
    }

    public void resetConfigure(){
        // Outside a configuration session this is a no-op, and the committed filter is never
        // touched here.
        if (mDataState == DATA_CONFIGURE) {
            resetDataInState(DATA_CONFIGURE);
        }
    }

    public int getFilterUnread() {
        return mFilterUnreadArr[mDataState];
    }

    public String getKeyWord() {
        return mKeywordArr[mDataState];
    }

    public void setFilterUnread(int filterUnread){
        if (mDataState == DATA_CONFIGURE) {
            mFilterUnreadArr[DATA_CONFIGURE] = filterUnread;
        }
    }

    public void setKeyWord(String keyword){
        if (mDataState == DATA_CONFIGURE) {
            mKeywordArr[DATA_CONFIGURE] = keyword;
        }
    }

    private void resetDataInState(int state){
        // The guard keeps the index inside the two-element arrays; any other state value is
        // ignored.
        if (state == DATA_COMMITTED || state == DATA_CONFIGURE) {
            mFilterUnreadArr[state] = FILTER_UNREAD_ANY;
            mKeywordArr[state] = "";
        }
    }

    public void reset(){
        resetDataInState(DATA_CONFIGURE);
        resetDataInState(DATA_COMMITTED);
    }

}
