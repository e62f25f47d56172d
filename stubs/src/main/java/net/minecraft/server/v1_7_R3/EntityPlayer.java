package net.minecraft.server.v1_7_R3;

// Stand-in for the Minecraft 1.7.9 server's player entity (no registry serves it): only the
// latency field that plugins read. The console line "latency NAME MS" sets it.
public class EntityPlayer {
	public int ping;
}
