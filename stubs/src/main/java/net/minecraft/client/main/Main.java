package net.minecraft.client.main;
public class Main { public static void main(String[] a){} }
