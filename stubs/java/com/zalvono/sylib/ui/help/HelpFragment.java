/*
 * Stand-in for the maker's help page fragment (its UI library is not here): an empty page. The
 * older tablet settings screen only names it among the fragments it accepts.
 */
package com.zalvono.sylib.ui.help;

import android.app.Fragment;

public class HelpFragment extends Fragment {
}
