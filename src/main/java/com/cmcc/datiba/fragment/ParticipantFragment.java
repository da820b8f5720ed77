package com.cmcc.datiba.fragment;

import android.support.v4.app.Fragment;

public class ParticipantFragment extends Fragment {
}
