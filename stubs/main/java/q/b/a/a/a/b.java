package q.b.a.a.a;

/**
 * Stand-in for a library the code names only by short letters and that can't be identified;
 * MainFeedActivity.onPause calls f(), which has nothing to pause here.
 */
public final class b {

    private b() {
    }

    public static void f() {
    }
}
