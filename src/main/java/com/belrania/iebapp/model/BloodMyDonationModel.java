/*
 * A donation history item that adds nothing to the shared blood request fields.
 */
package com.belrania.iebapp.model;

public class BloodMyDonationModel extends BloodMyHistoryBaseModel {
}
