/*
 * Three redirection options: never, always, or only when there is no job.
 */
package com.obvaren.gespage.impl.constant;

public enum RedirectionChoice {
	NEVER,
	ALWAYS,
	IF_NO_JOB
}
