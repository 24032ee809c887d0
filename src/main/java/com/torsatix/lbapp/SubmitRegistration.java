package com.torsatix.lbapp;

import android.os.Bundle;

/**
 * @Description :  This interface is to submit registration data given by user
 */
public interface SubmitRegistration
{
    /**
     * Area details entered by the user arrive packed in a Bundle.
     */
    void onSubmitRegistrationArea(Bundle bundle);
    void onSubmitRegistrationDOB(long dateOfBirth);
}
