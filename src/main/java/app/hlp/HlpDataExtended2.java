package app.hlp;

/**
 * HLP (crossover) data of the extended-HLP-2 units: the extended Fy tables; BandEqualizer gives
 * these units 24 speaker volume steps.
 */
public class HlpDataExtended2 extends HlpDataFyExtended {
}
