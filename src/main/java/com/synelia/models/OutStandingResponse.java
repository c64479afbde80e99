/*
 * Gson holder for the outstandings array; the list stays null if the key is missing.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of GET /customers/query?scopes=outstandings.
 */
public class OutStandingResponse {

	@SerializedName("outstandings")
	List<OutStanding> outStandings;

	public List<OutStanding> getOutStandings() {
		return outStandings;
	}
}
