package com.android.airayi.api.message;

/**
 * Sixty-three consecutive codes, assigned in declaration order when this class first initializes.
 * The exact numbers depend on how many codes other subclasses took before it. Inserting or
 * reordering a field shifts every later value.
 */
public class RequestCodeH extends RequestCode {

    /**
     * Twenty-two lowercase codes. The names skip j to m, but the values stay contiguous. If this
     * class were the first subclass loaded, a would be 10003 and z 10024.
     */
    public static final int a = counter.getAndIncrement();
    public static final int b = counter.getAndIncrement();
    public static final int c = counter.getAndIncrement();
    public static final int d = counter.getAndIncrement();
    public static final int e = counter.getAndIncrement();
    public static final int f = counter.getAndIncrement();
    public static final int g = counter.getAndIncrement();
    public static final int h = counter.getAndIncrement();
    public static final int i = counter.getAndIncrement();
    public static final int n = counter.getAndIncrement();
    public static final int o = counter.getAndIncrement();
    public static final int p = counter.getAndIncrement();
    public static final int q = counter.getAndIncrement();
    public static final int r = counter.getAndIncrement();
    public static final int s = counter.getAndIncrement();
    public static final int t = counter.getAndIncrement();
    public static final int u = counter.getAndIncrement();
    public static final int v = counter.getAndIncrement();
    public static final int w = counter.getAndIncrement();
    public static final int x = counter.getAndIncrement();
    public static final int y = counter.getAndIncrement();
    public static final int z = counter.getAndIncrement();

    /**
     * Twenty-six uppercase codes continuing the run. In that same case A would be 10025 and Z
     * 10050.
     */
    public static final int A = counter.getAndIncrement();
    public static final int B = counter.getAndIncrement();
    public static final int C = counter.getAndIncrement();
    public static final int D = counter.getAndIncrement();
    public static final int E = counter.getAndIncrement();
    public static final int F = counter.getAndIncrement();
    public static final int G = counter.getAndIncrement();
    public static final int H = counter.getAndIncrement();
    public static final int I = counter.getAndIncrement();
    public static final int J = counter.getAndIncrement();
    public static final int K = counter.getAndIncrement();
    public static final int L = counter.getAndIncrement();
    public static final int M = counter.getAndIncrement();
    public static final int N = counter.getAndIncrement();
    public static final int O = counter.getAndIncrement();
    public static final int P = counter.getAndIncrement();
    public static final int Q = counter.getAndIncrement();
    public static final int R = counter.getAndIncrement();
    public static final int S = counter.getAndIncrement();
    public static final int T = counter.getAndIncrement();
    public static final int U = counter.getAndIncrement();
    public static final int V = counter.getAndIncrement();
    public static final int W = counter.getAndIncrement();
    public static final int X = counter.getAndIncrement();
    public static final int Y = counter.getAndIncrement();
    public static final int Z = counter.getAndIncrement();

    /**
     * Fifteen two-letter codes ending the run. In that case aa would be 10051 and ao 10065.
     */
    public static final int aa = counter.getAndIncrement();
    public static final int ab = counter.getAndIncrement();
    public static final int ac= counter.getAndIncrement();
    public static final int ad = counter.getAndIncrement();
    public static final int ae = counter.getAndIncrement();
    public static final int af = counter.getAndIncrement();
    public static final int ag = counter.getAndIncrement();
    public static final int ah = counter.getAndIncrement();
    public static final int ai = counter.getAndIncrement();
    public static final int aj = counter.getAndIncrement();
    public static final int ak = counter.getAndIncrement();
    public static final int al = counter.getAndIncrement();
    public static final int am = counter.getAndIncrement();
    public static final int an = counter.getAndIncrement();
    public static final int ao = counter.getAndIncrement();
}
