/* Stand-in for the activity-result API's activity type (shrunk name) that Facebook's login warns about. */
package f;

public class h_2 extends android.app.Activity {
}
