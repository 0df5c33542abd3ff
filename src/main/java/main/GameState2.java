package main;

/**
 * Game and purchase flags, all static and shared by every caller.
 */
public final class GameState2 {

    static boolean inputLocked = false;
    private static boolean purchaseConfirmed = false;
    static boolean hintShown = false;
    static boolean fullVersion = false;
    private static boolean purchaseFailed = false;
    private static boolean purchaseDone = false;
    static boolean netBusy = false;
    private static boolean purchaseAllowed = true;
    private static unnamed.SmsSender smsSender = new unnamed.SmsSender();
    static boolean resetPending = false;
    /**
     * Six purchase prompts, indexed like priceSteps, stepCounts and each row of smsCodes; entries
     * 3 to 5 repeat entries 0 to 2.
     */
    private static String[] purchaseMessages = {
        "您只需支付4元立即永久开启剧情模式所有关卡，需发送1条信息，4元/条（不含通信费）。确定后将自动发送计费短信，是否支付？",
        "开启所有技能。需支付信息费2元，发送1条信息，2元/条（不含通信费）。是否支付？",
        "技能点充能，每局开始时技能点自动充满。需支付信息费2元，发送1条信息，2元/条（不含通信费）。是否支付？",
        "您只需支付4元立即永久开启剧情模式所有关卡，需发送1条信息，4元/条（不含通信费）。确定后将自动发送计费短信，是否支付？",
        "开启所有技能。需支付信息费2元，发送1条信息，2元/条（不含通信费）。是否支付？",
        "技能点充能，每局开始时技能点自动充满。需支付信息费2元，发送1条信息，2元/条（不含通信费）。是否支付？",
    };
    private static int[] priceSteps = {1, 1, 1, 1, 1, 1};
    private static int[] stepCounts;
    private static int currentCode;
    private static int selectedIndex;
    private static String[][] smsCodes;
    private static boolean smsPending;

    static {
        // Prices in yuan per purchase item; not read anywhere.
        int[] prices = {4, 2, 2, 4, 2, 2};
        stepCounts = new int[]{1, 1, 1, 1, 1, 1};
        currentCode = 0;
        selectedIndex = 0;
        // Two rows of six codes, one column per purchase item.
        smsCodes = new String[][]{{"01", "10", "02", "01", "10", "02"}, {"01", "01", "01", "01", "01", "01"}};
        String[] gameTitles = {"\u300a\u5c11\u6797II\u5143\u706b\u4f20\u5947\u300b", "\u300a\u5c11\u6797\u5bfaIII\u300b",
                "\u300a\u60c5\u5251\u5929\u6daf-\u65f6\u7a7a\u4e4b\u604b\u300b",
                "\u300a\u60c5\u5251\u5929\u6dafII\u9b54\u754c\u60c5\u7f18\u300b"};
        smsPending = false;
    }

    static boolean skillsOpened = false;
    static boolean skillsRecharged = false;

    /**
     * Buys item 1 (all skills) or 2 (skill points refilled each hand) with one text message sent on
     * its own thread. The item is granted only when the message was sent.
     */
    static void activate(final int item) {
        if (smsPending) return;
        smsPending = true;
        selectedIndex = item;
        new Thread() {
            public void run() {
                // The service number comes from the application descriptor; without it nothing is sent.
                unnamed.SmsSender.setMessage(cMIDlet.instance.getAppProperty("SMS-Number"), smsCodes[0][item]);
                smsSender.run();
                if (unnamed.SmsSender.getLastResult() == 0) {
                    if (item == 1) skillsOpened = true;
                    else skillsRecharged = true;
                }
                smsPending = false;
            }
        }.start();
    }

    // Slot 0 is ignored in the full version, slot 2 otherwise.
    public static void resetPurchase(int slot) {
        if (fullVersion && slot == 0) return;
        if (!fullVersion && slot == 2) return;
        // The cache is cleared before resetPending is raised; clearCache ignores its argument.
        unnamed.TextUtil.clearCache(false);           // drop the cached text lines
        // Selection returns to the first purchase item.
        selectedIndex = 0;
        resetPending = true;
    }

    /**
     * Always returns false, whatever fullVersion holds.
     */
    public static boolean isUnlocked() {
        return false;
    }
}
