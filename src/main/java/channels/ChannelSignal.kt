package channels

/** What a channel resumes a waiting receiver with (TaskRunnable kind 25). */
class ChannelSignal
