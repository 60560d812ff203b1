package com.epson.sd.common.util;

import android.util.Log;

/**
 * ログ出力クラス.
 * <p>
 * ログの出力に関する処理.<br>
 * 本クラスはfinalにて定義され、他のクラスにより継承されることはない。<br>
 * ログ出力先はlogcatとする
 * </p>
 *
 */
public final class EpLog {
    /** デバッグフラグ. */
    private static boolean isDebug;

    /** ログ出力タグの基本形 */
    public static final String TAG = "Epson App";

    /**
     * コンストラクタ.
     * <p>
     * 本クラスはインスタンス化されない。
     * </p>
     */
    private EpLog() {
    }

    /**
     * デバッグ設定.
     * <p>
     * アプリケーションがデバッグモードか否かを設定する。<br>
     * </p>
     *
     * @param isDebug デバッグの有無
     */
    public static void setDebuggable(boolean isDebug) {
        if (isDebug) {
            EpLog.isDebug = true;
        } else {
            EpLog.isDebug = false;
        }
    }

    /**
     * Verbose情報をログ出力する.
     */
    public static void v() {
        if (isDebug) {
            String msg = getMetaInfo();
            Log.v(EpLog.TAG, msg);
        }
    }

    /**
     * Verbose情報をログ出力する.
     * @param msg2 ログメッセージ
     */
    public static void v(final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.v(EpLog.TAG, msg);
        }
    }

    /**
     * Verbose情報をログ出力する.
     * <p>
     * ログ出力タグを引数で指定する場合。<br>
     * 主にActivityクラスやServiceクラス内で呼び出すしたい場ね。
     * </p>
     * @param tag 出力タグ
     * @param msg2 ログメッセージ
     */
    public static void v(final String tag, final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.v(tag, msg);
        }
    }

    /**
     * Debug情報をログ出力する.
     */
    public static void d() {
        if (isDebug) {
            String msg = getMetaInfo();
            Log.d(EpLog.TAG, msg);
        }
    }

    /**
     * Debug情報をログ出力する.
     * @param msg2 ログメッセージ
     */
    public static void d(final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.d(EpLog.TAG, msg);
        }
    }

    /**
     * Debug情報をログ出力する.
     * <p>
     * ログ出力タグを引数で指定する場合。<br>
     * 主にActivityクラスやServiceクラス内で呼び出すしたい場ね。
     * </p>
     * @param tag 出力タグ
     * @param msg2 ログメッセージ
     */
    public static void d(final String tag, final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.d(tag, msg);
        }
    }

    /**
     * Info情報をログ出力する.
     */
    public static void i() {
        if (isDebug) {
            String msg = getMetaInfo();
            Log.i(EpLog.TAG, msg);
        }
    }

    /**
     * Info情報をログ出力する.
     * @param msg2 ログメッセージ
     */
    public static void i(final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.i(EpLog.TAG, msg);
        }
    }

    /**
     * Info情報をログ出力する.
     * <p>
     * ログ出力タグを引数で指定する場合。<br>
     * 主にActivityクラスやServiceクラス内で呼び出すしたい場ね。
     * </p>
     * @param tag 出力タグ
     * @param msg2 ログメッセージ
     */
    public static void i(final String tag, final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.i(tag, msg);
        }
    }

    /**
     * Warning情報をログ出力する.
     * @param msg2 ログメッセージ
     */
    public static void w(final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.w(EpLog.TAG, msg);
        }
    }

    /**
     * Warning情報をログ出力する.
     * <p>
     * ログ出力タグを引数で指定する場合。<br>
     * 主にActivityクラスやServiceクラス内で呼び出すしたい場ね。
     * </p>
     * @param tag 出力タグ
     * @param msg2 ログメッセージ
     */
    public static void w(final String tag, final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.w(tag, msg);
        }
    }

    /**
     * Warning情報をログ出力する.
     * <p>
     * 例外発生時.<br>
     * 例外のスタックトレース情報をログとして出力する。
     * </p>
     * @param msg2 ログメッセージ
     * @param tr プログラムからスローされるThrowable
     */
    public static void w(final String msg2, final Throwable tr) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.w(EpLog.TAG, msg, tr);
            printThrowable(tr);
            // Only one level of cause is printed; deeper causes are not followed.
            if (tr.getCause() != null) {
                printThrowable(tr.getCause());
            }
        }
    }

    /**
     * Warning情報をログ出力する.
     * <p>
     * 例外発生時.<br>
     * 例外のスタックトレース情報をログとして出力する。<br>
     * このとき、出力のログタグは引数で指定される。
     * </p>
     * @param tag 出力タグ
     * @param msg2 ログメッセージ
     * @param tr プログラムからスローされるThrowable
     */
    public static void w(final String tag, final String msg2, final Throwable tr) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.w(tag, msg, tr);
            // The message goes to the given tag, but the stack lines in printThrowable(tag, tr)
            // and the cause still go to the base TAG.
            printThrowable(tag, tr);
            if (tr.getCause() != null) {
                // The cause is printed under the base TAG, not the caller's tag.
                printThrowable(tr.getCause());
            }
        }
    }

    /**
     * Error情報をログ出力する.
     * @param msg2 ログメッセージ
     */
    public static void e(final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.e(EpLog.TAG, msg);
        }
    }

    /**
     * Error情報をログ出力する.
     * <p>
     * ログ出力タグを引数で指定する場合。<br>
     * 主にActivityクラスやServiceクラス内で呼び出すしたい場ね。
     * </p>
     * @param tag 出力タグ
     * @param msg2 ログメッセージ
     */
    public static void e(final String tag, final String msg2) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.e(tag, msg);
        }
    }

    /**
     * Error情報をログ出力する.
     * <p>
     * 例外発生時.<br>
     * 例外のスタックトレース情報をログとして出力する。
     * </p>
     * @param msg2 ログメッセージ
     * @param tr プログラムからスローされるThrowable
     */
    public static void e(final String msg2, final Throwable tr) {
        if (isDebug) {
            String msg = getMetaInfo() + null2str(msg2);
            Log.e(EpLog.TAG, msg, tr);
            printThrowable(tr);
            if (tr.getCause() != null) {
                printThrowable(tr.getCause());
            }
        }
    }

    /**
     * Error情報をログ出力する.
     * <p>
     * 例外発生時.<br>
     * 例外のスタックトレース情報をログとして出力する。<br>
     * このとき、出力のログタグは引数で指定される。
     * </p>
     * @param tag 出力タグ
     * @param msg2 ログメッセージ
     * @param tr プログラムからスローされるThrowable
     */
    public static void e(final String tag, final String msg2, final Throwable tr) {
        if (isDebug) {
            final String msg = getMetaInfo() + null2str(msg2);
            Log.e(tag, msg, tr);
            printThrowable(tag, tr);
            if (tr.getCause() != null) {
                printThrowable(tr.getCause());
            }
        }
    }

    /**
     * Throwableに特化したログ出力を行う.
     * <p>
     * アプリケーションに由来しない例外発生時.<br>
     * 例外のスタックトレース情報をログとして出力する。
     * </p>
     * @param tr プログラムからスローされるThrowable
     */
    public static void e(final Throwable tr) {
        if (isDebug) {
            printThrowable(tr);
            if (tr.getCause() != null) {
                printThrowable(tr.getCause());
            }
        }
    }

    /**
     * null対応.
     * @param msg ログメッセージ
     * @return String または null2strメッセージ
     */
    private static String null2str(String msg) {
        if (msg == null) {
            msg = "(null)";
        }
        return msg;
    }

    /**
     * エラーメッセージ新規出力.
     * <p>
     * 例外情報を出力する。<br>
     * 例外FQCNおよびエラーメッセージをログ出力する。
     * </p>
     * @param tr プログラムからスローされるThrowable
     */
    private static void printThrowable(Throwable tr) {
        // This logs regardless of isDebug; the public callers gate it themselves.
        Log.e(EpLog.TAG, tr.getClass().getName() + ": " + tr.getMessage());
        /* 例外を取得し、スタックトレースを出力 */
        StackTraceElement[] stacks = tr.getStackTrace();
        for (StackTraceElement stack : stacks) {
            String msg = "  at " + getMetaInfo(stack);
            Log.e(EpLog.TAG, msg);
        }
    }

    /**
     * タグ付きでエラーメッセージを出力.
     * <p>
     * 例外情報を出力する。<br>
     * 例外FQCNおよびエラーメッセージをログ出力する。<br>
     * このとき、出力のログタグは引数で指定される。
     * </p>
     * @param tag 出力タグ
     * @param tr プログラムからスローされるThrowable
     */
    private static void printThrowable(String tag, Throwable tr) {
        Log.e(tag, tr.getClass().getName() + ": " + tr.getMessage());
        /* 例外を取得し、スタックトレースを出力 */
        final StackTraceElement[] stacks = tr.getStackTrace();
        for (final StackTraceElement stack : stacks) {
            final String msg = "  at " + getMetaInfo(stack);
            // Stack lines use EpLog.TAG rather than tag, so only the header line carries the given
            // tag.
            Log.e(EpLog.TAG, msg);
        }
    }

    /**
     * クラス名、メソッド名、行数を取得.
     * @return クラス名、メソッド名、行数を連結したString
     */
    private static String getMetaInfo() {
        Thread thread = Thread.currentThread();
        StackTraceElement stack[] = thread.getStackTrace();
        // Index 4 skips getStackTrace, currentThread's frame, this method and the public log
        // method, to reach the logging caller. Calling getMetaInfo() from any other depth reports
        // the wrong frame.
        StackTraceElement st = stack[4];
        return getMetaInfo(st);
    }

    /**
     * クラス名、メソッド名、行数を取得.
     * @param st スタックトレース
     * @return クラス名、メソッド名、行数を連結したString
     */
    public static String getMetaInfo(final StackTraceElement st) {
        final StringBuffer sb = new StringBuffer();
        String fullCn = st.getClassName();
        // lastIndexOf returns -1 for a class with no package, so sp + 1 = 0 keeps the full name.
        int sp = fullCn.lastIndexOf(".");
        String cn = fullCn.substring(sp + 1);
        String mn = st.getMethodName();
        int n = st.getLineNumber();
        // The output has the form "[Class#method:line]". The line number is negative when it is
        // unavailable.
        String msg = sb.append("[").append(cn).append("#").append(mn).append(":").append(n).append("]").toString();
        return msg;
    }

    /**
     * ヒープ情報出力（基本タグ）.
     */
    public static final void heap() {
        heap(TAG);
    }

    /**
     * ヒープ情報出力（何も出力しない）.
     * @param tag 出力タグ
     */
    public static final void heap(final String tag) {
    }

}
