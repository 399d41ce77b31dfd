package br.com.mibevel.provider.model;

/**
 * ISO 3166 alpha-3 codes of the countries a store can be set up for (DTOStorePreferenceData
 * countryCode).
 */
public enum CountryCode {
    BRA, CHL, ECU, MEX
}
