package unnamed;

/** A launched coroutine (kotlinx's Job). */
public final class Job {
    public final kotlinx.coroutines.Job job;

    Job(kotlinx.coroutines.Job job) {
        this.job = job;
    }

    public boolean isActive() {
        return job.isActive();
    }
}
