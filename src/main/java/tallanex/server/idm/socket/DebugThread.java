/*
 * Every ten seconds, prints each client on the pool's free list with its request and bind counts,
 * then the pool's free, idle, total and estimated counts and its load average. The thread runs at
 * maximum priority and has no exit condition.
 */
package tallanex.server.idm.socket;

class DebugThread extends Thread {

  IDMSocketClientFactory pool = null;

  public void run() {
    while (true) {
      try {
        while (true) {
          Thread.sleep(10000);
          IDMSocketClientState cs = null;
          for (cs = (IDMSocketClientState)pool.freeList.getHead();
               cs != null; cs = (IDMSocketClientState)pool.freeList.getNext(cs)) {
            System.out.println(cs.client+" reqcount="+cs.client.getRequestCount()+", bindcount="+cs.client.getBindCount());
          }
          System.out.println("freeCount ="+pool.freeCount);
          System.out.println("idleCount ="+pool.idleCount);
          System.out.println("totalCount="+pool.clientCount);
          System.out.println("estimCount="+pool.clientEstim);
          System.out.println("Average: "+pool.loadavg);
        }
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  DebugThread(IDMSocketClientFactory pool) {
    this.pool = pool;
    this.setPriority(Thread.MAX_PRIORITY);
  }
}
