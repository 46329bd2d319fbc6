package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentActivity under its shortened name: the type that
 * fragments hand out as their activity.
 */
public class h extends FragmentActivity {
}
