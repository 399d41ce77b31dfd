package br.com.mibevel.provider.enumeration;

/**
 * How the store lays out its lists: the configuration's hasGridCategoryLayout picks Grid.
 */
public enum DisplayEnum {
    List, Grid
}
