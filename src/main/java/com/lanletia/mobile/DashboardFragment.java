/*
 * Builds the dashboard screen and wires four tappable tiles, each of which asks SessionManager at
 * click time whether the matching role is authenticated and starts either that role's main
 * activity or its authentication screen. The two benefit tiles share one claimant check and the
 * same two destinations; they differ only in the claim category string each writes to the session
 * before checking.
 */
package com.lanletia.mobile;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanletia.common.SessionManager;

public class DashboardFragment extends Fragment {
	public static final String ACTION_BAR_TITLE = "Dashboard";
    private SessionManager session;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after the
	 * host is destroyed.
	 */
	public DashboardFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the application context; the listeners below read this session only when tapped, so
		// the route follows the login state at that moment, not when the view was built.
		session = new SessionManager(getActivity().getApplicationContext()); 
        View rootView = inflater.inflate(R.layout.fragment_dashboard,container, false);
        
        // Changes the host activity's action bar each time this view is created.
        getActivity().getActionBar().setIcon(R.drawable.ic_logo);
		getActivity().setTitle(ACTION_BAR_TITLE);
		
		RelativeLayout member = (RelativeLayout)rootView.findViewById(R.id.contr_member);
		member.setClickable(true);
        member.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(session.isAuthenticatedMember()){
					Intent i = new Intent(getActivity(), MemberActivity.class);
	                startActivity(i);
				}else{
					Intent i = new Intent(getActivity(), MemberAuthScreen.class);
	                startActivity(i);
				}
			}
        });	
        
        RelativeLayout employer = (RelativeLayout)rootView.findViewById(R.id.contr_employer);
        employer.setClickable(true);
        employer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(session.isAuthenticatedEmployer()){
					Intent i = new Intent(getActivity(), EmployerActivity.class);
	                startActivity(i);
				}else{
		        	Intent i = new Intent(getActivity(), EmployerAuthScreen.class);
	                startActivity(i);
				}
			}
        });
        
        RelativeLayout benefits_lanletia = (RelativeLayout)rootView.findViewById(R.id.benefits_lanletia);
        benefits_lanletia.setClickable(true);
        benefits_lanletia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Written before the authentication check, so the category is set whichever screen
				// starts next.
				session.setClaimCategory("1");
				if(session.isAuthenticatedClaimantNRC()){
					Intent i = new Intent(getActivity(), ClaimantAccountsActivity.class);
	                startActivity(i);
				}else{
					Intent i = new Intent(getActivity(), ClaimantAuthScreen.class);
	                startActivity(i);
				}
			}
        });
        
        RelativeLayout benefits_znpf = (RelativeLayout)rootView.findViewById(R.id.benefits_znpf);
        benefits_znpf.setClickable(true);
        benefits_znpf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same flow as the tile above; only the category written differs.
				session.setClaimCategory("2");
				if(session.isAuthenticatedClaimantNRC()){
					Intent i = new Intent(getActivity(), ClaimantAccountsActivity.class);
	                startActivity(i);
				}else{
					Intent i = new Intent(getActivity(), ClaimantAuthScreen.class);
	                startActivity(i);
				}
			}
        });
        return rootView;
    }
  
}
