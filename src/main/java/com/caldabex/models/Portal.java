/*
 * Holds one portal's settings: a box between two corners in a named world, the action type and its
 * destinations, and options for sound, particles, messages, cooldown and access. contemPonto and
 * getCenter read the corners and mundoPortal. getDestinoEfetivo chooses between the VIP, random
 * and default destinations. The getBukkit methods turn stored names into Bukkit enum constants,
 * with a fixed fallback. Everything else is plain state changed through setters after the
 * constructor has filled in defaults.
 */
package com.caldabex.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;

/**
 * Representa um portal no sistema
 */
public class Portal {
    
    private String nome;
    private TipoAcao tipoAcao;
    private String destino;
    /**
     * Consulted only when destinoAleatorio is true and the list is non-empty; the constructor
     * creates it empty, so it starts out non-null.
     */
    private List<String> destinosAleatorios; // Lista de destinos para sorteio
    private boolean destinoAleatorio; // Se deve usar destino aleatório
    /**
     * Neither contemPonto nor getCenter reads this field; they use mundoPortal instead.
     */
    private String mundoNome; // Nome do mundo
    /**
     * The two corners may be given in any order, because contemPonto and getCenter sort each axis
     * with min and max.
     */
    private double x1, y1, z1; // Primeiro canto da região
    private double x2, y2, z2; // Segundo canto da região
    /**
     * Must equal the world's name exactly (case-sensitive equals) for contemPonto to match;
     * getCenter looks up the world by this name.
     */
    private String mundoPortal;

    
    // Configurações
    private int delay; // Delay customizado
    /**
     * A value of 0 means no cooldown at all, because TeleportManager only records positive values.
     */
    private int cooldown; // Cooldown customizado (-1 = usar padrão global)
    private boolean ativo;

    
    // Restrições
    private String permissao;
    private String mundoPermitido;
    private String grupoPermitido;
    
    // Configurações de partículas
    private boolean particulasAtivas;

    /**
     * Stored as an enum constant name; getBukkitParticula falls back to PORTAL when it is null or
     * unknown.
     */
    private String tipoParticula;

    private int quantidadeParticulas;
    private double velocidadeParticulas;

    
    // Configurações de som
    private boolean somAtivo;

    /**
     * When this is null, TeleportManager uses the entrance sound from config, while
     * getBukkitSomEntrada falls back to a fixed sound instead.
     */
    private String somEntrada;

    private String somTeleporte;

    // Mensagens
    private String mensagem;
    private TipoMensagem tipoMensagem;

    private String mensagemVIP;

    /**
     * Used by getDestinoEfetivo only when it is non-null and non-empty, and only for callers that
     * pass isVIP true.
     */
    private String destinoVIP;
    /**
     * TeleportManager treats null as having no VIP tier at all.
     */
    private String permissaoVIP;
    
    // Configurações de teleporte
    private boolean cancelarSeMover;
    private boolean confirmacao;
    
    /**
     * Chooses how TeleportManager uses the destination: WARP runs a warp command, MVTP runs mvtp
     * for the player from the console, and COMANDO runs it as a command template.
     */
    public enum TipoAcao {
        WARP,
        MVTP,
        COMANDO
    }
    
    /**
     * Chooses where the teleport message goes: chat with the config prefix, the action bar, or a
     * title with an empty subtitle.
     */
    public enum TipoMensagem {
        CHAT,
        ACTIONBAR,
        TITLE
    }
    
    public Portal(String nome, TipoAcao tipoAcao, String destino) {
        this.nome = nome;
        this.tipoAcao = tipoAcao;
        this.destino = destino;
        this.destinosAleatorios = new ArrayList<>();
        this.destinoAleatorio = false;

        // Delay and cooldown start at -1; for cooldown, -1 means use the global default.
        this.delay = -1;
        this.cooldown = -1; // Usar padrão global
        // A new portal starts active, with particles and sound on, action-bar messages,
        // cancel-on-move set and no confirmation.
        this.ativo = true;
        this.particulasAtivas = true;
        this.somAtivo = true;
        this.tipoMensagem = TipoMensagem.ACTIONBAR;
        this.cancelarSeMover = true;
        this.confirmacao = false;
    }
    
    /**
     * Verifica se uma localização está dentro da região do portal
     */
    public boolean contemPonto(Location loc) {
        World world = loc.getWorld();
        if (world == null) return false;
        // A location in another world never matches, and neither does any location while
        // mundoPortal is null.
        if (!world.getName().equals(mundoPortal)) return false;
        
        double px = loc.getX();
        double py = loc.getY();
        double pz = loc.getZ();
        
        // Ordenar corretamente (x1 pode ser maior que x2)
        double minX = Math.min(x1, x2);
        double maxX = Math.max(x1, x2);
        double minY = Math.min(y1, y2);
        double maxY = Math.max(y1, y2);
        double minZ = Math.min(z1, z2);
        double maxZ = Math.max(z1, z2);
        
        // Each upper bound is max + 1, so the last block is covered in full: with x corners at 10
        // and 12, x from 10.0 through 13.0 is accepted. The lower bounds get no such margin.
        return px >= minX && px <= maxX + 1 && 
               py >= minY && py <= maxY + 1 && 
               pz >= minZ && pz <= maxZ + 1;
    }
    
    /**
     * Retorna a localização central do portal
     */
    public Location getCenter() {
        // Returns null when mundoPortal names no loaded world.
        World world = Bukkit.getWorld(mundoPortal);
        if (world == null) return null;
        
        // This is the midpoint of the raw corner values, without the +1 that contemPonto adds:
        // corners at 10 and 12 give 11.0.
        double cx = (Math.min(x1, x2) + Math.max(x1, x2)) / 2.0;
        double cy = (Math.min(y1, y2) + Math.max(y1, y2)) / 2.0;
        double cz = (Math.min(z1, z2) + Math.max(z1, z2)) / 2.0;
        
        return new Location(world, cx, cy, cz);
    }
    
    /**
     * Determina o destino efetivo do teleporte considerando VIP e Aleatório
     * Prioridade: VIP > Aleatório > Normal
     */
    public String getDestinoEfetivo(boolean isVIP) {
        // 1. Destino VIP
        if (isVIP && destinoVIP != null && !destinoVIP.isEmpty()) {
            // VIP only wins when a non-empty destinoVIP exists; otherwise VIP players get the same
            // random or normal choice as everyone else.
            return destinoVIP;
        }
        
        // 2. Destino Aleatório
        if (destinoAleatorio && !destinosAleatorios.isEmpty()) {
            // Math.random returns a value in [0, 1), so the index runs from 0 to size - 1: with 3
            // entries, a draw of 0.7 gives 2.1, which the cast turns into 2.
            int idx = (int) (Math.random() * destinosAleatorios.size());
            return destinosAleatorios.get(idx);
        }
        
        // 3. Destino Normal
        return destino;
    }
    
    /**
     * Retorna o tipo de partícula do Bukkit
     */
    public Particle getBukkitParticula() {
        try {
            // valueOf throws for a null or unknown name, and any such exception yields PORTAL, so
            // this never returns null.
            return Particle.valueOf(tipoParticula);
        } catch (Exception e) {
            return Particle.PORTAL;
        }
    }
    
    /**
     * Retorna o Sound do Bukkit para entrada
     */
    public Sound getBukkitSomEntrada() {
        try {
            // Any failure, including a null name, falls back to ENTITY_ENDERMAN_TELEPORT.
            return Sound.valueOf(somEntrada);
        } catch (Exception e) {
            return Sound.ENTITY_ENDERMAN_TELEPORT;
        }
    }
    
    /**
     * Retorna o Sound do Bukkit para teleporte
     */
    public Sound getBukkitSomTeleporte() {
        try {
            // Any failure, including a null name, falls back to ENTITY_PLAYER_TELEPORT.
            return Sound.valueOf(somTeleporte);
        } catch (Exception e) {
            return Sound.ENTITY_PLAYER_TELEPORT;
        }
    }
    
    // Getters e Setters
    public String getNome() {
        return nome;
    }
    
    public void setNome(String nome) {
        this.nome = nome;
    }
    
    public TipoAcao getTipoAcao() {
        return tipoAcao;
    }
    
    public void setTipoAcao(TipoAcao tipoAcao) {
        this.tipoAcao = tipoAcao;
    }
    
    public String getDestino() {
        return destino;
    }
    
    public void setDestino(String destino) {
        this.destino = destino;
    }
    
    public List<String> getDestinosAleatorios() {
        // Returns the stored list itself, so adding to it changes what getDestinoEfetivo can pick.
        return destinosAleatorios;
    }
    
    public void setDestinosAleatorios(List<String> destinosAleatorios) {
        // Keeps the given list reference as it is, with no copy made.
        this.destinosAleatorios = destinosAleatorios;
    }
    
    public boolean isDestinoAleatorio() {
        return destinoAleatorio;
    }
    
    public void setDestinoAleatorio(boolean destinoAleatorio) {
        // Has no effect on getDestinoEfetivo while the destination list is empty.
        this.destinoAleatorio = destinoAleatorio;
    }
    
    public String getMundoNome() {
        return mundoNome;
    }
    
    public void setMundoNome(String mundoNome) {
        this.mundoNome = mundoNome;
    }
    
    public double getX1() {
        return x1;
    }
    
    public void setX1(double x1) {
        this.x1 = x1;
    }
    
    public double getY1() {
        return y1;
    }
    
    public void setY1(double y1) {
        this.y1 = y1;
    }
    
    public double getZ1() {
        return z1;
    }
    
    public void setZ1(double z1) {
        this.z1 = z1;
    }
    
    public double getX2() {
        return x2;
    }
    
    public void setX2(double x2) {
        this.x2 = x2;
    }
    
    public double getY2() {
        return y2;
    }
    
    public void setY2(double y2) {
        this.y2 = y2;
    }
    
    public double getZ2() {
        return z2;
    }
    
    public void setZ2(double z2) {
        this.z2 = z2;
    }
    
    public String getMundoPortal() {
        return mundoPortal;
    }
    
    public void setMundoPortal(String mundoPortal) {
        // The name must match the world name exactly for contemPonto and getCenter.
        this.mundoPortal = mundoPortal;
    }
    
    public int getDelay() {
        return delay;
    }
    
    public void setDelay(int delay) {
        this.delay = delay;
    }
    
    public int getCooldown() {
        return cooldown;
    }
    
    public void setCooldown(int cooldown) {
        // Use -1 for the global default and 0 for no cooldown.
        this.cooldown = cooldown;
    }
    
    public boolean isAtivo() {
        return ativo;
    }
    
    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }
    
    public String getPermissao() {
        return permissao;
    }
    
    public void setPermissao(String permissao) {
        this.permissao = permissao;
    }
    
    public String getMundoPermitido() {
        return mundoPermitido;
    }
    
    public void setMundoPermitido(String mundoPermitido) {
        this.mundoPermitido = mundoPermitido;
    }
    
    public String getGrupoPermitido() {
        return grupoPermitido;
    }
    
    public void setGrupoPermitido(String grupoPermitido) {
        this.grupoPermitido = grupoPermitido;
    }
    
    public boolean isParticulasAtivas() {
        return particulasAtivas;
    }
    
    public void setParticulasAtivas(boolean particulasAtivas) {
        this.particulasAtivas = particulasAtivas;
    }
    
    public String getTipoParticula() {
        return tipoParticula;
    }
    
    public void setTipoParticula(String tipoParticula) {
        // A name that is not a Particle constant makes getBukkitParticula return PORTAL.
        this.tipoParticula = tipoParticula;
    }
    
    public int getQuantidadeParticulas() {
        return quantidadeParticulas;
    }
    
    public void setQuantidadeParticulas(int quantidadeParticulas) {
        this.quantidadeParticulas = quantidadeParticulas;
    }
    
    public double getVelocidadeParticulas() {
        return velocidadeParticulas;
    }
    
    public void setVelocidadeParticulas(double velocidadeParticulas) {
        this.velocidadeParticulas = velocidadeParticulas;
    }
    
    public boolean isSomAtivo() {
        return somAtivo;
    }
    
    public void setSomAtivo(boolean somAtivo) {
        this.somAtivo = somAtivo;
    }
    
    public String getSomEntrada() {
        return somEntrada;
    }
    
    public void setSomEntrada(String somEntrada) {
        // With null, TeleportManager plays the entrance sound named in config.
        this.somEntrada = somEntrada;
    }
    
    public String getSomTeleporte() {
        return somTeleporte;
    }
    
    public void setSomTeleporte(String somTeleporte) {
        this.somTeleporte = somTeleporte;
    }
    
    public String getMensagem() {
        return mensagem;
    }
    
    public void setMensagem(String mensagem) {
        // With null or an empty string, TeleportManager sends the configured default message.
        this.mensagem = mensagem;
    }
    
    public TipoMensagem getTipoMensagem() {
        return tipoMensagem;
    }
    
    public void setTipoMensagem(TipoMensagem tipoMensagem) {
        this.tipoMensagem = tipoMensagem;
    }
    
    public String getMensagemVIP() {
        return mensagemVIP;
    }
    
    public void setMensagemVIP(String mensagemVIP) {
        this.mensagemVIP = mensagemVIP;
    }
    
    public String getDestinoVIP() {
        return destinoVIP;
    }
    
    public void setDestinoVIP(String destinoVIP) {
        // With null or an empty string, VIP players get the random or normal destination.
        this.destinoVIP = destinoVIP;
    }
    
    public String getPermissaoVIP() {
        return permissaoVIP;
    }
    
    public void setPermissaoVIP(String permissaoVIP) {
        // With null, TeleportManager skips the VIP permission check entirely.
        this.permissaoVIP = permissaoVIP;
    }
    
    public boolean isCancelarSeMover() {
        return cancelarSeMover;
    }
    
    public void setCancelarSeMover(boolean cancelarSeMover) {
        this.cancelarSeMover = cancelarSeMover;
    }
    
    public boolean isConfirmacao() {
        return confirmacao;
    }
    
    public void setConfirmacao(boolean confirmacao) {
        this.confirmacao = confirmacao;
    }
}
