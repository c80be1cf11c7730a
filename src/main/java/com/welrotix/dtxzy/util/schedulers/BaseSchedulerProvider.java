/*
 * Abstracts the Rx schedulers for computation, I/O and UI work.
 */
package com.welrotix.dtxzy.util.schedulers;

import io.reactivex.Scheduler;

public interface BaseSchedulerProvider {

    Scheduler computation();

    Scheduler io();

    Scheduler ui();

}
