package ObroVo;

class RttEstimator
{                                

// Computing RTT estimates:
//
// On the first RTT sample in the connection, smoothed_rtt is set to the latest_rtt, rttvar is set to latest_rtt/2. On subsequent samples, smoothed_rtt and rttvar evolve as follows:

// if(min_rtt + ack_delay < latest_rtt):
//   latest_rtt -= ack_delay
//   smoothed_rtt = 7/8 * smoothed_rtt + 1/8 * latest_rtt
//   rttvar_sample = abs(smoothed_rtt - latest_rtt)
//   rttvar = 3/4 * rttvar + 1/4 * rttvar_sample
                                                             




 private int minRtt         = Integer.MAX_VALUE;
 private int smoothedRtt    = 0;
 private int rttVar;
 private int latestRtt;
 private long sampleTime     = 0;

 

public void update(int latestRtt, int ackDelay) {

  if (sampleTime == 0) {
    sampleTime = System.currentTimeMillis();
  }

  this.latestRtt = latestRtt;

  if (latestRtt < minRtt) {
    minRtt = latestRtt;
  }
  
  if (smoothedRtt == 0) {
    smoothedRtt = latestRtt;
    rttVar = latestRtt / 2;
  }
  else {  
    if (minRtt + ackDelay < latestRtt) {
      latestRtt -= ackDelay;
    }

    smoothedRtt = (7 * smoothedRtt + latestRtt) / 8;
    
    int rttVarSample = Math.abs(smoothedRtt - latestRtt);
    
    rttVar =  (3 *     rttVar + rttVarSample) / 4;
  }  
}


public long computeTimeout(long granularity) {

/*
   
  Probe timeout:

  PTO = smoothed_rtt + max(4*rttvar, kGranularity) + max_ack_delay

*/

  return getSmoothedRtt() + Math.max(4 * getRttVar(), 1) + granularity;
}
 
 
 
public int getSmoothedRtt() {
  if (smoothedRtt == 0) {
    return 333;
  }

  return smoothedRtt;
}


public int getRttVar() {
  if (rttVar == 0) {
    return 166;
  }

  return rttVar;
}

 
public int getLatestRtt() {
  return latestRtt;
}


public long getSampleTime() {
  return sampleTime;
}


@Override
public String toString() {
 
  return "[RTT]: min_rtt(" + minRtt + "), smoothed_rtt(" + smoothedRtt + "), rttvar(" + rttVar + "), latest_rtt(" + latestRtt + ")";

}

}
