package com.evvevan.kliklibros;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int blue = 0x7f050022;
        public static int gray = 0x7f05005f;
        public static int ic_launcher_background = 0x7f050062;
        public static int light_blue = 0x7f050063;
        public static int light_gray = 0x7f050064;
        public static int orange = 0x7f0503af;
        public static int semi_blue = 0x7f0503be;
        public static int strong_blue = 0x7f0503bf;
        public static int switch_color_changer = 0x7f0503c0;
        public static int switch_trace_color_changer = 0x7f0503c7;
        public static int transparent_dark = 0x7f0503ca;
        public static int white = 0x7f0503cb;

        private color() {
        }
    }

    public static final class drawable {
        public static int adq1 = 0x7f070078;
        public static int adq2 = 0x7f070079;
        public static int aula_klil_app_svg_10_08_28 = 0x7f07007a;
        public static int banner_inicio = 0x7f07007d;
        public static int borderbutton = 0x7f07007e;
        public static int cambio_de_pagina = 0x7f070087;
        public static int cat1 = 0x7f070088;
        public static int cat2 = 0x7f070089;
        public static int catalogo_blanco = 0x7f07008a;
        public static int catalogo_circular = 0x7f07008b;
        public static int codigo = 0x7f07008c;
        public static int ic_launcher_background = 0x7f0700a2;
        public static int ic_launcher_foreground = 0x7f0700a3;
        public static int icon_logo_evvevan = 0x7f0700ad;
        public static int libro_circular = 0x7f0700ae;
        public static int logo = 0x7f0700af;
        public static int logo_klik = 0x7f0700b0;
        public static int logol = 0x7f0700b1;
        public static int pag1 = 0x7f070136;
        public static int pantalla_de_carga_klik = 0x7f070137;
        public static int separator_blue = 0x7f070138;

        private drawable() {
        }
    }

    public static final class id {
        public static int adquirir = 0x7f080048;
        public static int blue_block = 0x7f080065;
        public static int button = 0x7f08006b;
        public static int carga = 0x7f080070;
        public static int catalogo = 0x7f080072;
        public static int codigo = 0x7f080084;
        public static int coleccion = 0x7f080085;
        public static int constraintLayout = 0x7f08008a;
        public static int footer = 0x7f0800d5;
        public static int header = 0x7f0800e3;
        public static int imageView2 = 0x7f0800f3;
        public static int imageView3 = 0x7f0800f4;
        public static int imageView4 = 0x7f0800f5;
        public static int imageView6 = 0x7f0800f6;
        public static int irlib = 0x7f0800fe;
        public static int linearLayout = 0x7f08010b;
        public static int linearLayout2 = 0x7f08010c;
        public static int linearLayout3 = 0x7f08010d;
        public static int listbocks = 0x7f080110;
        public static int main = 0x7f080112;
        public static int page_navigation_text = 0x7f080181;
        public static int pfdView = 0x7f08018c;
        public static int pfds = 0x7f08018d;
        public static int progressBar = 0x7f080192;
        public static int progressBar2 = 0x7f080193;
        public static int seekBar = 0x7f0801b7;
        public static int textView2 = 0x7f0801f9;
        public static int titulo = 0x7f080207;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_catalogo = 0x7f0b001c;
        public static int activity_codigo = 0x7f0b001d;
        public static int activity_lector = 0x7f0b001e;
        public static int activity_load_screen = 0x7f0b001f;
        public static int activity_main = 0x7f0b0020;
        public static int bock = 0x7f0b0021;
        public static int view_footer = 0x7f0b0077;
        public static int view_header = 0x7f0b0078;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_KLIKLibros = 0x7f100058;
        public static int Theme_KLIKLibros = 0x7f1002ae;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }
}
