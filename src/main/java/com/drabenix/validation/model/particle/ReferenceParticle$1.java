package com.drabenix.validation.model.particle;
