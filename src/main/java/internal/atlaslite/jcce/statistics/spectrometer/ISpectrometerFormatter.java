/*
 * Receives callbacks as a spectrometer chain is formatted, with start and end methods bracketing
 * each chain, each spectrometer and each set of unit spaces, and getResult returns the text built
 * from those callbacks.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;

public interface ISpectrometerFormatter {

    void startSpectrometerChain(int i);

    void startSpectrometer(int i, long lValue);

    void identifiers(String strId, String strName);

    void interval(long lLowerBound, long lUpperBound);

    void count(long lCount);

    void satistics(Spectrometer.BasicStatistics statisticsBasicStats);

    IUnitSpaceFormatter getUnitSpaceFormatter();

    void startUnitSpaces(int i, int iValue);

    void unitSpace(int i, long lLowerBound, long lUpperBound, String strName,
                   long lCount);

    void endUnitSpaces(int i, int iValue);

    void endSpectrometer(int i);

    void endSpectrometerChain();

    String getResult();
}
