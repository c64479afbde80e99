package com.synelia.models;

import com.synelia.entity.Profile;

/**
 * The profile as the Retrofit update_profile calls return it: the same reply as Profile.
 */
public class ProfileModel extends Profile {
}
