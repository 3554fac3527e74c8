/*
 * Loads a work spec by id from the database. When the spec exists and has constraints, it adds the
 * spec to the dispatcher's h map and j collection while holding the lock on d, then passes the
 * whole j collection to l.b.
 */
package app.foreground;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import workmodel.WorkSpec;
import workmodel.WorkSpecDao;
import workmodel.WorkSpecDaoImpl;

// Starts tracking the constraints of the given work spec
public final class ForegroundUpdateTask implements Runnable {

    public final SystemForegroundDispatcher tracker;
    public final WorkDatabase database;
    public final String workSpecId;

    public ForegroundUpdateTask(final SystemForegroundDispatcher tracker,
                                final WorkDatabase database,
                                final String workSpecId) {

        this.tracker = tracker;
        this.database = database;
        this.workSpecId = workSpecId;
    }

    public void run() {
        final WorkSpecDao dao = database.p();
        // The cast requires the DAO returned by p() to be a WorkSpecDaoImpl.
        final WorkSpec spec = ((WorkSpecDaoImpl) dao).getWorkSpec(workSpecId);
        // An unknown id, or a spec without constraints, leaves the dispatcher unchanged.
        if (spec != null && spec.hasConstraints()) {
            synchronized (tracker.d) {
                tracker.h.put(workSpecId, spec);
                tracker.j.add(spec);
                // This local copy refers to the same dispatcher as the field.
                final SystemForegroundDispatcher tracker = this.tracker;
                tracker.l.b(tracker.j);
            }
        }
    }
}
