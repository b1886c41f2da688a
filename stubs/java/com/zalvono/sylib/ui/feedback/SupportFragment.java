/*
 * Stand-in for the maker's support (feedback) page fragment (its UI library is not here): an empty
 * page. The older tablet settings screen only names it among the fragments it accepts.
 */
package com.zalvono.sylib.ui.feedback;

import android.app.Fragment;

public class SupportFragment extends Fragment {
}
